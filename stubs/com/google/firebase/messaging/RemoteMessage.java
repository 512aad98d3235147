// Stand-in for Firebase messaging's RemoteMessage (com.google.firebase:firebase-messaging); see
// FirebaseApp for why the real SDK is not used.
package com.google.firebase.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/** A pushed message: its data pairs and, for a notification message, the notification. */
public class RemoteMessage implements Parcelable {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Firebase builds a RemoteMessage from a Bundle or RemoteMessage.Builder; this stub takes the
     * data map directly and has no sender, message id or other fields.
     */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = new HashMap<>(data);
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(data.size());
        for (Map.Entry<String, String> e : data.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue());
        }
        out.writeInt(notification == null ? 0 : 1);
        if (notification != null) {
            out.writeString(notification.title);
            out.writeString(notification.body);
        }
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            Map<String, String> data = new HashMap<>();
            for (int n = in.readInt(); n > 0; n--) data.put(in.readString(), in.readString());
            Notification notification = in.readInt() == 0 ? null : new Notification(in.readString(), in.readString());
            return new RemoteMessage(data, notification);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
