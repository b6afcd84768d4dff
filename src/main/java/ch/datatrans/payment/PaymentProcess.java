/*
 * Runs one payment or card-alias registration as a state machine that moves from NOT_STARTED
 * through STARTED, BEFORE_COMPLETION or IN_COMPLETION to COMPLETED, CANCELED or ERROR. The public
 * start, startCompletion and cancel methods check and change that state, and the network work runs
 * as ProcessTask, AliasTask, MelrivelTask, CompletionTask and ErrorTask objects on a single-thread
 * executor, each built with this process. Gateway calls go through the PaymentClient created in
 * start. A NetworkException goes to onRecurring through fail, while business, runtime and SSL
 * errors go to handleError, which records the error and ends the process. Subclasses supply UI and
 * platform behaviour through the abstract hooks, and registered PaymentListeners are told of state
 * changes.
 */
package ch.datatrans.payment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

public abstract class PaymentProcess {
	/**
	 * Read only in completeWithCard: when set, the alias returned by registerCreditCard is
	 * replaced by the result of sendStoredCard for the same card number.
	 */
	public static boolean flag;
	private Payment payment;
	/**
	 * Task queued by start or scheduleMelrivel; resumeTask queues it again while the state is
	 * STARTED.
	 */
	private Runnable pendingTask;
	/**
	 * One thread, so tasks run one at a time in the order they were queued; shutdownNow is called
	 * when the process reaches COMPLETED, CANCELED or ERROR.
	 */
	private ExecutorService executor;
	/**
	 * Holds clones of the methods passed to the collection constructor, or the alias request's
	 * methods; it stays null for the single-method constructor.
	 */
	private Collection<PaymentMethod> methods;
	private PaymentMethod paymentMethod;
	private boolean deferred;
	private PaymentClient gateway;
	/**
	 * Copy-on-write, so listeners can be added or removed while fireListeners is iterating on
	 * another thread.
	 */
	private CopyOnWriteArrayList<PaymentListener> listeners;
	/**
	 * Alias built during processing; authorize publishes it as the final alias.
	 */
	private volatile AliasPaymentMethod pendingAlias;
	/**
	 * True while an authentication request handed to onResponse is outstanding; cancel calls
	 * doCancel only then, and each incoming answer clears it.
	 */
	private volatile boolean aliasRequested;
	/**
	 * Volatile because getters and tasks read it without the lock; start, cancel and handleError
	 * check it and write it under the lock.
	 */
	private volatile PaymentProcessState state;
	private String merchantId;
	private String referenceId;
	/**
	 * setPaymentMethodDetails fills this only while it is null, so an id already received is kept.
	 */
	private volatile String aliasId;
	private PaymentOptions options;
	/**
	 * Written only by handleError, and returned by getError once the state is ERROR.
	 */
	private volatile Exception error;
	private boolean checkOnly;
	private volatile AliasPaymentMethod alias;
	private Runnable completionTask;
	private AliasRequest aliasRequest;

	private static final String[] strings;
	static {
		// Each entry is built by XORing the characters of an encoded string with a key chosen by
		// the character position modulo 5, then interned and stored at slot pos.
		String[] values = new String[25];
		String encoded = "";
		int index = -1;
		int pos = 0;
		decode: while (true) {
			char[] charArray = encoded.toCharArray();
			int length = charArray.length;
			int offset;
			int xorPending;
			if (length <= 1) {
				offset = 0;
				xorPending = 1;
			} else {
				offset = 0;
				xorPending = 0;
			}
			while (true) {
				// xorPending means the character at offset still needs its key applied; after that
				// the loop rechecks whether offset has reached the length.
				if (xorPending != 0) {
					int next = offset;
					while (true) {
						char c = charArray[offset];
						int keyIndex = next % 5;
						charArray[offset] = (char) (c ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2
								? keyIndex != 3 ? 48 : 90 : 2 : 8 : 74));
						next++;
						if (length != 0) {
							break;
						}
						offset = length;
					}
					offset = next;
					xorPending = 0;
					continue;
				}
				// When offset reaches the length the text is complete, and the switch stores it
				// and prepares the next slot.
				if (length <= offset) {
					String result = new String(charArray).intern();
					// index starts at -1, so the first result goes through default into slot 0;
					// cases 0 to 22 fill slots 1 to 23, and case 23 fills slot 24, publishes the
					// array and leaves the outer loop.
					switch (index) {
					case 0:
						values[pos] = result;
						encoded = "";
						index = 1;
						pos = 2;
						break;
					case 1:
						values[pos] = result;
						encoded = "";
						index = 2;
						pos = 3;
						break;
					case 2:
						values[pos] = result;
						encoded = "";
						index = 3;
						pos = 4;
						break;
					case 3:
						values[pos] = result;
						encoded = "";
						index = 4;
						pos = 5;
						break;
					case 4:
						values[pos] = result;
						encoded = "";
						index = 5;
						pos = 6;
						break;
					case 5:
						values[pos] = result;
						encoded = "";
						index = 6;
						pos = 7;
						break;
					case 6:
						values[pos] = result;
						encoded = "";
						index = 7;
						pos = 8;
						break;
					case 7:
						values[pos] = result;
						encoded = "";
						index = 8;
						pos = 9;
						break;
					case 8:
						values[pos] = result;
						encoded = "";
						index = 9;
						pos = 10;
						break;
					case 9:
						values[pos] = result;
						encoded = "";
						index = 10;
						pos = 11;
						break;
					case 10:
						values[pos] = result;
						encoded = "";
						index = 11;
						pos = 12;
						break;
					case 11:
						values[pos] = result;
						encoded = "";
						index = 12;
						pos = 13;
						break;
					case 12:
						values[pos] = result;
						encoded = "";
						index = 13;
						pos = 14;
						break;
					case 13:
						values[pos] = result;
						pos = 15;
						encoded = "";
						index = 14;
						break;
					case 14:
						values[pos] = result;
						pos = 16;
						index = 15;
						encoded = "";
						break;
					case 15:
						values[pos] = result;
						pos = 17;
						index = 16;
						encoded = "";
						break;
					case 16:
						values[pos] = result;
						pos = 18;
						index = 17;
						encoded = "";
						break;
					case 17:
						values[pos] = result;
						pos = 19;
						index = 18;
						encoded = "";
						break;
					case 18:
						values[pos] = result;
						pos = 20;
						index = 19;
						encoded = "";
						break;
					case 19:
						values[pos] = result;
						pos = 21;
						index = 20;
						encoded = "";
						break;
					case 20:
						values[pos] = result;
						pos = 22;
						index = 21;
						encoded = "";
						break;
					case 21:
						values[pos] = result;
						pos = 23;
						index = 22;
						encoded = "";
						break;
					case 22:
						values[pos] = result;
						pos = 24;
						index = 23;
						encoded = "";
						break;
					case 23:
						values[pos] = result;
						strings = values;
						break decode;
					default:
						values[pos] = result;
						encoded = "";
						index = 0;
						pos = 1;
						break;
					}
					break;
				}
				xorPending = 1;
			}
		}
	}

	/**
	 * setPayment runs first so that state, reference id, options and merchant id are set. Each
	 * method is stored as method.clone(), not as the caller's object; if methods is null the list
	 * stays null.
	 */
	public PaymentProcess(Payment payment, Collection<PaymentMethod> methods) throws IllegalArgumentException {
		executor = Executors.newSingleThreadExecutor();
		listeners = new CopyOnWriteArrayList<PaymentListener>();
		setPayment(payment);

		if (methods != null) {
			this.methods = new ArrayList<PaymentMethod>();
			for (Iterator<PaymentMethod> i = methods.iterator(); i.hasNext();) {
				PaymentMethod method = i.next();
				this.methods.add(method.clone());
			}
		}
	}

	/**
	 * A null method is rejected, and a credit card must pass validateCvv before its clone is kept
	 * as paymentMethod.
	 */
	public PaymentProcess(Payment payment, PaymentMethod method) throws IllegalArgumentException {
		executor = Executors.newSingleThreadExecutor();
		listeners = new CopyOnWriteArrayList<PaymentListener>();
		setPayment(payment);

		if (method == null) {
			throw new IllegalArgumentException(strings[8]);
		}

		if (method instanceof PaymentMethodCreditCard) {
			PaymentMethodCreditCard card = (PaymentMethodCreditCard) method;
			card.validateCvv();
		}

		paymentMethod = method.clone();
	}

	/**
	 * Without a card, a placeholder payment is built and the options are marked alias-only and
	 * recurring, so authorize later takes its alias-only branch. With a card, only the state is
	 * initialized, payment stays null, and the request is kept for completeWithCard.
	 */
	public PaymentProcess(AliasRequest aliasRequest) {
		executor = Executors.newSingleThreadExecutor();
		listeners = new CopyOnWriteArrayList<PaymentListener>();
		PaymentMethodCreditCard card = aliasRequest.getCard();

		if (card == null) {
			// no card given: start with a placeholder payment
			String ref = Integer.toString(new Random().nextInt(Integer.MAX_VALUE));
			setPayment(
					new Payment(aliasRequest.getMerchantId(), ref, strings[13], 100, null, aliasRequest.getSignature()));
			// getOptionsValue returns the options created by init inside setPayment, so this call
			// must come after setPayment.
			getOptionsValue().setAliasOnly(true);
			getOptionsValue().setRecurringPayment(true);
			methods = aliasRequest.getPaymentMethods();
		} else {
			if (aliasRequest.isCvvRequired()) {
				card.validateCvv();
			}

			init(aliasRequest.getMerchantId());
			this.aliasRequest = aliasRequest;
		}
	}

	/**
	 * init resets the state to NOT_STARTED, asks for a new reference id and replaces the options,
	 * so any options set earlier are lost.
	 */
	private void setPayment(Payment payment) {
		if(payment != null) {
			init(payment.getMerchantId());
			this.payment = payment.clone();
		} else {
			throw new IllegalArgumentException(strings[19]);
		}
	}

	/**
	 * An exception from showBusy is passed to onFailure instead of reaching the network code that
	 * called this.
	 */
	private void setLoading(boolean loading) {
		try {
			showBusy(loading);
		} catch (Exception e) {
			onFailure(strings[0], e);
		}
	}

	private void startAliasTask() {
		AliasTask task = new AliasTask(this);
		executor.execute(task);
	}

	private void scheduleMelrivel() {
		pendingTask = new MelrivelTask(this);
		executor.execute(pendingTask);
	}

	private void cancelRemote() {
		try {
			doCancel();
		} catch (Exception e) {
			onFailure(strings[0], e);
		}
	}

	/**
	 * Passes the retryable flag to onRecurring; a network failure before or during registration
	 * passes true, and one during authorize passes false.
	 */
	private void fail(boolean retryable) {
		try {
			onRecurring(retryable);
		} catch (Exception e) {
			onFailure(strings[0], e);
		}
	}

	private void init(String merchantId) {
		state = PaymentProcessState.NOT_STARTED;
		referenceId = newReferenceId();
		options = new PaymentOptions();
		this.merchantId = merchantId;
	}

	/**
	 * Returns true when pinning is off or the gateway initializes. It returns false after a
	 * NetworkException, which goes to fail(true), or after an SSLException, which goes to
	 * handleError and ends in ERROR. Each path clears the busy indicator, and the gateway must
	 * already exist, so this is usable only after start.
	 */
	protected boolean checkCertificatePinning() {
		boolean result = false;
		try {
			if (options.isCertificatePinning()) {
				setLoading(true);
				gateway.initialize();
				setLoading(false);
			}
			result = true;
		} catch (NetworkException e) {
			setLoading(false);
			fail(true);
		} catch (SSLException e) {
			setLoading(false);
			handleError(e);
		}
		return result;
	}

	public void start() throws IllegalStateException {
		synchronized (this) {
			// The check and the move to STARTED happen under one lock, so only one of two
			// concurrent start calls can pass.
			if (state != PaymentProcessState.NOT_STARTED) {
				throw new IllegalStateException(strings[7]);
			}

			onStatus(new StringBuilder(strings[4]).append(getReturnUrl()).append(strings[5])
					.append(getMerchantId()).append("").toString());

			state = PaymentProcessState.STARTED;
		}
		// The deferred flag is read only here, so setDeferred must be called before start to
		// affect the gateway.
		String baseUrl = deferred ? strings[3] : strings[6];
		gateway = new PaymentClient(getHeaders(), merchantId, baseUrl, isTestMode());
		// set the the initial state to let
		// the listeners know the process has started
		fireListeners();

		pendingTask = new ProcessTask(this);
		executor.execute(pendingTask);
	}

	public void startCompletion() throws IllegalStateException {
		// Allowed only from BEFORE_COMPLETION; the check takes no lock.
		if (state != PaymentProcessState.BEFORE_COMPLETION) {
			throw new IllegalStateException(strings[23]);
		}
		startCompletionTask();
	}

	/**
	 * Throws if the process never started. A second cancel, or a cancel after ERROR or COMPLETED,
	 * returns without doing anything, so the final state is set only once.
	 */
	public void cancel() throws IllegalStateException {
		synchronized (this) {
			if (state == PaymentProcessState.NOT_STARTED) {
				throw new IllegalStateException(strings[2]);
			}

			// don't change the state more than once
			if (state == PaymentProcessState.CANCELED || state == PaymentProcessState.ERROR) {
				return;
			}

			// if the payment was completed
			// it can't be canceled anymore
			if (state == PaymentProcessState.COMPLETED) {
				return;
			}

			state = PaymentProcessState.CANCELED;
		}

		// The remote side is told only while an authentication request is outstanding.
		if (aliasRequested) {
			cancelRemote();
		}

		// clean up and notify the listeners
		setLoading(false);
		onStop();
		onComplete();
		fireListeners();
		// shutdownNow interrupts the running task and drops queued ones, so no task runs after the
		// cancel.
		executor.shutdownNow();
	}

	/**
	 * Queues the saved task again for the current phase; any other state throws with the state in
	 * the message.
	 */
	protected void resumeTask() throws IllegalStateException {
		if (state == PaymentProcessState.STARTED) {
			executor.execute(pendingTask);
		} else if (state == PaymentProcessState.IN_COMPLETION) {
			executor.execute(completionTask);
		} else {
			throw new IllegalStateException(new StringBuilder(strings[18]).append(state).toString());
		}
	}

	private void handleError(Exception e) throws IllegalArgumentException {
		// Only BusinessException, RuntimeException and SSLException are accepted; any other
		// exception makes this throw IllegalArgumentException to the caller.
		if (!(e instanceof BusinessException) && !(e instanceof RuntimeException)
				&& !(e instanceof SSLException)) {
			throw new IllegalArgumentException(strings[17]);
		}
		boolean notify;
		synchronized (this) {
			notify = state != PaymentProcessState.ERROR && state != PaymentProcessState.CANCELED
					&& state != PaymentProcessState.COMPLETED;
			if (notify) {
				// A runtime exception that is not already a TechnicalException is wrapped. For
				// example, a NullPointerException is stored as a TechnicalException whose cause is
				// that NullPointerException, so getError returns only TechnicalException,
				// BusinessException or SSLException.
				error = e instanceof RuntimeException && !(e instanceof TechnicalException)
						? new TechnicalException(strings[15], e) : e;
				state = PaymentProcessState.ERROR;
			} else {
				// the process has already ended, only log the error
				onFailure(new StringBuilder(strings[16]).append(state).append(strings[9]).toString(),
						e);
			}
		}

		// Cleanup and listener callbacks run after the lock is released, so listeners don't run
		// while holding the monitor.
		if (notify) {
			setLoading(false);
			onStop();
			onComplete();
			fireListeners();
			executor.shutdownNow();
		}
	}

	/**
	 * Registers the request's card through the gateway, then shows listeners IN_COMPLETION and
	 * later COMPLETED. The alias is set before the state becomes COMPLETED, so getAlias never sees
	 * COMPLETED with an old alias. Network failures are reported as retryable.
	 */
	private void completeWithCard() {
		try {
			setLoading(true);
			PaymentMethodCreditCard method = aliasRequest.getCard();
			AliasInfo alias;
			if (aliasRequest.isCvvRequired()) {
				alias = gateway.registerCreditCard(method);
				if (flag) {
					alias = gateway.sendStoredCard(method.getCardNumber());
				}
			} else {
				alias = gateway.sendStoredCard(method.getCardNumber());
			}
			state = PaymentProcessState.IN_COMPLETION;
			fireListeners();
			setLoading(false);
			onComplete();

			// update the resulting alias
			this.alias = method.toAliasMethod(alias);
			state = PaymentProcessState.COMPLETED;
			fireListeners();
			executor.shutdownNow();
		} catch (BusinessException e) {
			setLoading(false);
			handleError(e);
		} catch (NetworkException e) {
			setLoading(false);
			fail(true);
		} catch (RuntimeException e) {
			setLoading(false);
			handleError(e);
		}
	}

	/**
	 * Stores the card number, turns the answer into an alias method and continues in initAlias;
	 * the busy indicator stays on after success because initAlias carries the flow on.
	 */
	private void registerCard(Payment payment, PaymentMethodCreditCard method) {
		try {
			setLoading(true);
			AliasInfo alias = gateway.sendStoredCard(method.getCardNumber());
			pendingAlias = method.toAliasMethod(alias);
			initAlias(payment, (AliasPaymentMethodCreditCard) pendingAlias);
		} catch (BusinessException e) {
			setLoading(false);
			handleError(e);
		} catch (NetworkException e) {
			setLoading(false);
			fail(true);
		} catch (RuntimeException e) {
			setLoading(false);
			handleError(e);
		}
	}

	/**
	 * Registers the alias for the payment's currency. If authentication is required, the request
	 * is built, aliasRequested is set before it is handed to the subclass so that a cancel in
	 * between reaches doCancel, and the answer arrives later through the protected callbacks.
	 * Otherwise the alias task is queued at once.
	 */
	private void initAlias(Payment payment, AliasPaymentMethodCreditCard card) {
		try {
			setLoading(true);
			AliasResponse resp = gateway.sendRegistration(card.getAlias(), payment.getCurrency());
			aliasId = resp.getAliasId();
			if (resp.isAuthenticationRequired()) {
				AliasResult result = gateway.createAliasRequest(payment, card, aliasId);
				aliasRequested = true;
				submitAliasRequest(result);
			} else {
				startAliasTask();
			}
		} catch (BusinessException e) {
			setLoading(false);
			handleError(e);
		} catch (NetworkException e) {
			setLoading(false);
			fail(true);
		} catch (RuntimeException e) {
			setLoading(false);
			handleError(e);
		}
	}

	/**
	 * Has three paths. An existing pendingAlias is authorized directly. Alias-only mode publishes
	 * paymentMethod itself with no network call. Otherwise the process authorizes by reference
	 * number and derives the alias from the response. If the response carries no alias and the
	 * method is not a card alias, pendingAlias stays null and getAlias returns null.
	 */
	private void authorize() {
		try {
			setLoading(true);
			if (pendingAlias != null) {
				String cvv = null;
				// The CVV is sent only when the pending alias is a card alias that is a different
				// object from paymentMethod; the cast then relies on paymentMethod being a
				// PaymentMethodCreditCard.
				if (pendingAlias instanceof AliasPaymentMethodCreditCard
						&& paymentMethod != pendingAlias) {
					cvv = ((PaymentMethodCreditCard) paymentMethod).getStringCVV();
				}
				gateway.sendAuthorizeWithAlias(options, aliasId, payment, pendingAlias, cvv);
			} else if (options.isAliasOnly()) {
				if (paymentMethod instanceof AliasPaymentMethodCreditCard) {
					pendingAlias = (AliasPaymentMethodCreditCard) paymentMethod;
				} else {
					pendingAlias = (AliasPaymentMethod) paymentMethod;
				}
			} else {
				AuthorizationResponse authResp = gateway.sendAliasAuthorization(options,
						payment.getReferenceNumber(), aliasId);

				if (paymentMethod instanceof AliasPaymentMethodCreditCard) {
					pendingAlias = (AliasPaymentMethodCreditCard) paymentMethod;
				} else if (authResp.getAlias() != null) {
					if (paymentMethod.getType() == PaymentMethodType.PAYPAL) {
						pendingAlias = new AliasPaymentMethod(PaymentMethodType.PAYPAL,
								authResp.getAlias());
					} else if (paymentMethod.getType() == PaymentMethodType.PFCARD) {
						pendingAlias = new AliasPaymentMethodPostFinanceCard(authResp.getAlias(),
								authResp.getCardHolderName());
					} else if (paymentMethod.getType() == PaymentMethodType.ELV) {
						pendingAlias = new AliasPaymentMethodELV(authResp.getAlias());
					} else {
						pendingAlias = new AliasPaymentMethod(paymentMethod.getType(), authResp.getAlias());
					}
				}
			}

			setLoading(false);
			onComplete();

			// pending alias is complete
			// so we use it also as result
			alias = pendingAlias;
			state = PaymentProcessState.COMPLETED;
			fireListeners();
			executor.shutdownNow();
		} catch (BusinessException e) {
			setLoading(false);
			handleError(e);
		} catch (NetworkException e) {
			setLoading(false);
			fail(false);
		} catch (RuntimeException e) {
			setLoading(false);
			handleError(e);
		}
	}

	/**
	 * Can be changed only before start.
	 */
	public void setCheckOnly(boolean checkOnly) throws IllegalStateException {
		if (state != PaymentProcessState.NOT_STARTED) {
			throw new IllegalStateException(strings[11]);
		}
		this.checkOnly = checkOnly;
	}

	public PaymentProcessState getState() {
		return state;
	}

	/**
	 * Throws until the state is COMPLETED; the alias can still be null, as in authorize.
	 */
	public AliasPaymentMethod getAlias() throws IllegalStateException {
		if (state != PaymentProcessState.COMPLETED) {
			throw new IllegalStateException(strings[14]);
		}
		return alias;
	}

	public Exception getError() throws IllegalStateException {
		if (state != PaymentProcessState.ERROR) {
			throw new IllegalStateException(strings[12]);
		}
		return error;
	}

	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	protected String getProviderName() {
		return strings[1];
	}

	/**
	 * handleError accepts this BusinessException, so it ends the process in ERROR.
	 */
	protected Exception createBusinessError(int code) {
		return new BusinessException(strings[21], code);
	}

	protected Integer parseCode(String code) {
		return PaymentClient.extractInteger(code);
	}

	protected String toMethodName(String url) {
		return PaymentClient.extractValue(url);
	}

	/**
	 * handleException sends a NetworkException to ErrorTask instead of handleError.
	 */
	protected Exception createFailure(String message) {
		return new NetworkException(message);
	}

	protected String getTitle() {
		return strings[22];
	}

	protected String getApiVersion() {
		return strings[20];
	}

	// only MELRIVEL can be selected here, any other method is rejected
	protected void selectPaymentMethod(String methodName) {
		// The outstanding request has been answered, so the flag is cleared before the next step
		// is queued.
		aliasRequested = false;
		onStop();
		PaymentMethodType type = PaymentMethodType.fromString(methodName);
		if (type == PaymentMethodType.MELRIVEL) {
			scheduleMelrivel();
		} else {
			throw new IllegalArgumentException(new StringBuilder(strings[24]).append(methodName).toString());
		}
	}

	/**
	 * Hides the busy indicator and continues through the alias task on the executor.
	 */
	protected void continueWithAlias() {
		showBusy(false);
		startAliasTask();
	}

	/**
	 * The first alias id received is kept. paymentMethod is rebuilt only when it is not already an
	 * alias, and an unknown brand leaves it unchanged. A card number with an expiry month gives a
	 * card alias with a null CVV stored as empty. Otherwise PFCARD needs the number and holder,
	 * EASYPAY and ELV need the number, and anything else becomes a plain PaymentMethod. For
	 * example, PFCARD with a number and holder but no expiry month gives a PostFinance alias.
	 */
	protected void setPaymentMethodDetails(String aliasId, String brand, String cardNumber,
			String cardHolderName, Integer cardExpiryMonth, Integer cardExpiryYear, String cvv) {
		aliasRequested = false;

		if (this.aliasId == null) {
			this.aliasId = aliasId;
		}

		if (!(paymentMethod instanceof AliasPaymentMethod)) {
			PaymentMethodType type = PaymentMethodType.fromString(brand);
			if (type != null) {
				if (cardNumber != null && cardExpiryMonth != null) {
					paymentMethod = new AliasPaymentMethodCreditCard(type, cardNumber, cardHolderName,
							cardExpiryMonth, cardExpiryYear, cvv == null ? "" : cvv);
				} else if (type == PaymentMethodType.PFCARD && cardNumber != null && cardHolderName != null) {
					paymentMethod = new AliasPaymentMethodPostFinanceCard(cardNumber, cardHolderName);
				} else if (type == PaymentMethodType.EASYPAY && cardNumber != null) {
					paymentMethod = new AliasPaymentMethod(type, cardNumber);
				} else if (type == PaymentMethodType.ELV && cardNumber != null) {
					paymentMethod = new AliasPaymentMethodELV(cardNumber);
				} else {
					paymentMethod = new PaymentMethod(type);
				}
			}
		}
		startAliasTask();
	}

	/**
	 * A network error queues ErrorTask unless the process has already ended, in which case it is
	 * only logged. Other exceptions go to handleError, which throws for checked types other than
	 * BusinessException and SSLException.
	 */
	protected void handleException(Exception e) throws IllegalArgumentException {
		aliasRequested = false;
		if (e instanceof NetworkException) {
			if (state != PaymentProcessState.ERROR && state != PaymentProcessState.CANCELED
					&& state != PaymentProcessState.COMPLETED) {
				executor.execute(new ErrorTask(this));
			} else {
				onFailure(new StringBuilder(strings[10]).append(state).append(strings[9]).toString(),
						e);
			}
		} else {
			handleError(e);
		}
	}

	public void addListener(PaymentListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PaymentListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs on whichever thread changed the state, often the executor thread, and iterates over a
	 * snapshot of the listener list.
	 */
	private void fireListeners() {
		for (Iterator<PaymentListener> i = listeners.iterator(); i.hasNext();) {
			PaymentListener listener = i.next();
			listener.onStateChanged(this);
		}
	}

	private void submitAliasRequest(AliasResult aliasResult) {
		try {
			int methodType = 0;
			String methodValue = null;
			// With no payment method, brand code 0 and a null brand name are passed.
			if (paymentMethod != null) {
				methodType = paymentMethod.getType().getBrandCode();
				methodValue = paymentMethod.getType().getBrandName();
			}
			onResponse(aliasResult.getUrl(), aliasResult.getPostData(), methodType, methodValue);
		} catch (Exception e) {
			handleError(e);
		}
	}

	private void startCompletionTask() {
		// The task is kept so that resumeTask can queue it again while the state is IN_COMPLETION.
		completionTask = new CompletionTask(this);
		executor.execute(completionTask);
	}

	protected abstract void onStatus(String message);

	protected abstract void onMessage(String title, String message);

	/**
	 * Receives logged errors, including exceptions thrown by showBusy, doCancel and onRecurring,
	 * and errors that arrive after the process has ended.
	 */
	protected abstract void onFailure(String message, Throwable t);

	/**
	 * Gets the URL and POST body of an authentication request, plus the brand code and name of the
	 * current method.
	 */
	protected abstract void onResponse(String url, byte[] postData, int brandCode,
			String brandName);

	protected abstract void onRecurring(boolean retryable);

	protected abstract void showBusy(boolean loading);

	protected abstract String getReturnUrl();

	protected abstract Map<String, String> getHeaders();

	protected abstract boolean isTestMode();

	protected abstract void onComplete();

	protected abstract void onCancel();

	/**
	 * Called from cancel only while an authentication request is outstanding.
	 */
	protected abstract void doCancel();

	protected abstract void onStop();

	/**
	 * Called by init, so each constructor path asks for a fresh reference id.
	 */
	protected abstract String newReferenceId();

	protected abstract String getMerchantId();

	public PaymentOptions getOptionsValue() {
		return options;
	}

	/**
	 * Submits the payment and alias id asynchronously, then a null error cancels the process and a
	 * non-null error goes to handleError; the gateway must exist, so this works only after start.
	 */
	protected void finishWith(Exception error) {
		showBusy(false);
		gateway.submitAsync(payment, aliasId);
		if(error == null) {
			cancel();
		} else {
			handleError(error);
		}
	}

	/**
	 * These static accessors let other classes in the package read and change private state
	 * without the lock or the checks done by the public methods.
	 */
	static PaymentProcessState getStateOf(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.state;
	}

	static void setLoadingOf(PaymentProcess paramPaymentProcess,
			boolean loading) {
		paramPaymentProcess.setLoading(loading);
	}

	static void startAliasTaskOf(PaymentProcess paramPaymentProcess) {
		paramPaymentProcess.startAliasTask();
	}

	static Payment getPayment(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.payment;
	}

	static void scheduleMelrivelOf(PaymentProcess paramPaymentProcess) {
		paramPaymentProcess.scheduleMelrivel();
	}

	static void failOf(PaymentProcess paramPaymentProcess,
			boolean retryable) {
		paramPaymentProcess.fail(retryable);
	}

	static void handleErrorFor(PaymentProcess paramPaymentProcess,
			Exception paramException) throws IllegalArgumentException {
		paramPaymentProcess.handleError(paramException);
	}

	static AliasPaymentMethod getPendingAlias(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.pendingAlias;
	}

	static void setPendingAlias(PaymentProcess paramPaymentProcess,
			AliasPaymentMethod paramAliasPaymentMethod) {
		paramPaymentProcess.pendingAlias = paramAliasPaymentMethod;
	}

	static void registerAliasOf(PaymentProcess paramPaymentProcess,
			Payment paramPayment,
			AliasPaymentMethodCreditCard paramAliasPaymentMethodCreditCard) {
		paramPaymentProcess.initAlias(paramPayment,
				paramAliasPaymentMethodCreditCard);
	}

	static void registerCardOf(PaymentProcess paramPaymentProcess,
			Payment paramPayment, PaymentMethodCreditCard paramPaymentMethodCreditCard) {
		paramPaymentProcess.registerCard(paramPayment,
				paramPaymentMethodCreditCard);
	}

	static AliasRequest getAliasRequest(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.aliasRequest;
	}

	static PaymentMethod getPaymentMethod(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.paymentMethod;
	}

	static void fireListenersOf(PaymentProcess paramPaymentProcess) {
		paramPaymentProcess.fireListeners();
	}

	static void completeWithCardOf(PaymentProcess paramPaymentProcess) {
		paramPaymentProcess.completeWithCard();
	}

	static boolean isCheckOnly(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.checkOnly;
	}

	static void submitAliasRequestOf(PaymentProcess paramPaymentProcess,
			AliasResult paramAliasResult) {
		paramPaymentProcess.submitAliasRequest(paramAliasResult);
	}

	static void setAliasRequested(PaymentProcess paramPaymentProcess,
			boolean aliasRequested) {
		paramPaymentProcess.aliasRequested = aliasRequested;
	}

	static PaymentClient getGateway(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.gateway;
	}

	static PaymentOptions getOptions(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.options;
	}

	static void setAliasId(PaymentProcess paramPaymentProcess,
			String aliasId) {
		paramPaymentProcess.aliasId = aliasId;
	}

	static String getReferenceId(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.referenceId;
	}

	static Collection getMethods(PaymentProcess paramPaymentProcess) {
		return paramPaymentProcess.methods;
	}

	/**
	 * Writes the state directly without telling listeners; fireListenersOf does that as a separate
	 * step.
	 */
	static void setStateOf(PaymentProcess paramPaymentProcess,
			PaymentProcessState paramPaymentProcessState) {
		paramPaymentProcess.state = paramPaymentProcessState;
	}

	static void startCompletionOf(PaymentProcess paramPaymentProcess) {
		paramPaymentProcess.startCompletionTask();
	}

	/**
	 * Runs authorize on the caller's thread, not through the executor.
	 */
	static void triggerAuthorize(PaymentProcess paramPaymentProcess) {
		paramPaymentProcess.authorize();
	}
}
