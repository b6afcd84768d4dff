/*
 * Holds one record about a notification: a Long id, an Integer server id, a type string and a Long
 * time value, each read and written through plain getters and setters.
 */
package ch.clientcard.android.dao.db.models;

public class NotificationInfo {

    private Long id;

    /**
     * Typed as Integer while id is a Long, so a server id above Integer.MAX_VALUE cannot be stored
     * here; like every field it may be null.
     */
    private Integer serverId;
    private String typeNotification;
    private Long timeShowed;

    public NotificationInfo() {
    }

    public NotificationInfo(Long id) {
        this.id = id;
    }

    public NotificationInfo(Long id, Integer serverId, String typeNotification,
                            Long timeShowed) {
        this.id = id;
        this.serverId = serverId;
        this.typeNotification = typeNotification;
        this.timeShowed = timeShowed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public String getTypeNotification() {
        return typeNotification;
    }

    public void setTypeNotification(String typeNotification) {
        this.typeNotification = typeNotification;
    }

    public Long getTimeShowed() {
        return timeShowed;
    }

    public void setTimeShowed(Long timeShowed) {
        this.timeShowed = timeShowed;
    }
}
