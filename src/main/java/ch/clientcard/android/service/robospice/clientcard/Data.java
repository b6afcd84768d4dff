/*
 * Gson model for one combined response payload: the latest app version, the user profile, the
 * company, news, rewards, the last object and a welcome reward. Only fields marked @Expose are
 * mapped, each under its serialized name. The lists start empty and the boxed numbers stay null
 * when the value is absent.
 */
package ch.clientcard.android.service.robospice.clientcard;

import ch.clientcard.android.service.robospice.result.data.UpdateUserProfileData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Data {

    /**
     * Integer rather than int, so an absent value stays null instead of 0.
     */
    @Expose
    @SerializedName("lastAppVersion")
    private Integer lastAppVersion;
    @Expose
    @SerializedName("user")
    private UpdateUserProfileData user;
    @Expose
    @SerializedName("company")
    private Company company;
    /**
     * Starts empty, so a new instance has no null list; setNews can still replace it with null.
     */
    @Expose
    @SerializedName("news")
    private List<News> news = new ArrayList<News>();
    @Expose
    @SerializedName("rewards")
    private List<Reward> rewards = new ArrayList<Reward>();
    @Expose
    @SerializedName("lastObject")
    private LastObject lastObject;
    /**
     * Boxed for the same reason as lastAppVersion: null means no welcome reward was sent.
     */
    @Expose
    @SerializedName("welcomeReward")
    private Integer welcomeReward;

    public Integer getLastAppVersion() {
        return lastAppVersion;
    }

    public void setLastAppVersion(Integer lastAppVersion) {
        this.lastAppVersion = lastAppVersion;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public UpdateUserProfileData getUser() {
        return user;
    }

    public void setUser(UpdateUserProfileData user) {
        this.user = user;
    }

    public List<News> getNews() {
        return news;
    }

    public void setNews(List<News> news) {
        this.news = news;
    }

    public LastObject getLastObject() {
        return lastObject;
    }

    public void setLastObject(LastObject lastObject) {
        this.lastObject = lastObject;
    }

    public Integer getWelcomeReward() {
        return welcomeReward;
    }

    public void setWelcomeReward(Integer welcomeReward) {
        this.welcomeReward = welcomeReward;
    }

    @Override
    public String toString() {
        // reflectionToString prints every field, including the nested company and lists.
        return ToStringBuilder.reflectionToString(this);
    }
}
