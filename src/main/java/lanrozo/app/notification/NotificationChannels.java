/*
 * Registers the app's notification channels with the system, using a fixed table of ChannelSpec
 * entries. createChannels goes through the table and, on API 26 and later, builds each
 * NotificationChannel from string resources and hands it to NotificationManager. Below API 26 it
 * does nothing. The class also holds two notification id constants.
 */
package lanrozo.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

import hashtagmanager.app.R;

import lanrozo.app.App;

public class NotificationChannels {

    /**
     * The general channel has low importance and no lights; the message and interaction channels
     * have default importance with lights. The IMPORTANCE_MIN branch only applies before API 24,
     * but channels are built only on API 26 and later, so the API 24 values are the ones actually
     * used.
     */
    private static final ChannelSpec[] channelSpecs = {
            new ChannelSpec(
                    R.string.not_channel_general_id,
                    R.string.not_channel_general_name,
                    R.string.not_channel_general_description,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_MIN,
                    false),
            new ChannelSpec(
                    R.string.not_channel_message_id,
                    R.string.not_channel_message_name,
                    R.string.not_channel_message_description,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_MIN,
                    true),
            new ChannelSpec(
                    R.string.not_channel_interaction_id,
                    R.string.not_channel_interaction_name,
                    R.string.not_channel_interaction_description,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_MIN,
                    true)
    };

    public static void createChannels() {
        for (ChannelSpec channelSpec : channelSpecs) {
            // NotificationChannel and createNotificationChannel exist only from API 26, so older
            // devices skip every spec.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context context = App.Companion.getApp();
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                NotificationChannel channel = channelSpec.build();
                // The system accepts a channel whose id already exists, so calling this repeatedly
                // is allowed. A repeat call can update the name and description, but it keeps any
                // importance the user has changed.
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Stores resource ids instead of strings, so the text is looked up from the application
     * context each time build runs.
     */
    private static class ChannelSpec {
        int idRes;
        int nameRes;
        int descriptionRes;
        int importance;
        boolean lightsEnabled;

        public ChannelSpec(int idRes, int nameRes, int descriptionRes, int importance, boolean lightsEnabled) {
            this.idRes = idRes;
            this.nameRes = nameRes;
            this.descriptionRes = descriptionRes;
            this.importance = importance;
            this.lightsEnabled = lightsEnabled;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public NotificationChannel build() {
            CharSequence channelName = App.Companion.getApp().getString(nameRes);
            String channelDescription = App.Companion.getApp().getString(descriptionRes);
            String channelId = App.Companion.getApp().getString(idRes);

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            // A null sound makes every channel silent; vibration is turned on only for
            // default-importance channels, which are message and interaction.
            channel.setSound(null, null);
            if (lightsEnabled) {
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
            }
            if(importance == NotificationManager.IMPORTANCE_DEFAULT) {
                channel.enableVibration(true);
            }
            return channel;
        }
    }

    /**
     * Notification ids exposed as plain static fields; nothing in this class links them to the
     * channel table.
     */
    public static int firstNotificationId = 100124;
    public static int secondNotificationId = 100125;
}
