package ch.datatrans.payment;

/**
 * A postal address for SwissBilling. Nothing in the library reads its parts, so it declares none.
 *
 */
public class Address {
}
