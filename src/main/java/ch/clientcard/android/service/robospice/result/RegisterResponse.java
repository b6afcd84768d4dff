/*
 * Result of a registration request: it adds the user and the outcomes of the avatar update and
 * avatar removal calls to the base result fields. Each part is set on its own and stays null until
 * set.
 */
package ch.clientcard.android.service.robospice.result;

import ch.clientcard.android.dao.db.models.User;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RegisterResponse extends BaseResult {

    private User mUser;
    private UpdateUserAvatarResult userAvatarResponse;
    private BaseResult mRemoveUserAvatarResponse;

    public UpdateUserAvatarResult getUserAvatarResponse() {
        return userAvatarResponse;
    }

    public void setUserAvatarResponse(UpdateUserAvatarResult userAvatarResponse) {
        this.userAvatarResponse = userAvatarResponse;
    }

    @Override
    public String toString() {
        // Reflection prints every field, including superclass fields, and calls toString on the
        // nested user and avatar results.
        return ToStringBuilder.reflectionToString(this);
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public void setRemoveUserAvatarResponse(BaseResult removeUserAvatarResponse) {
        mRemoveUserAvatarResponse = removeUserAvatarResponse;
    }

    public BaseResult getRemoveUserAvatarResponse() {
        return mRemoveUserAvatarResponse;
    }
}
