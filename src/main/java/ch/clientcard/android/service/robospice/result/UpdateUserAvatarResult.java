package ch.clientcard.android.service.robospice.result;

/**
 * Outcome of an avatar update; carries only the common status and message.
 */
public class UpdateUserAvatarResult extends BaseResult {
}
