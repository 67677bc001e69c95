/*
 * Builds a platform Notification in a way that works across Android versions. A static block picks
 * one NotificationImpl by SDK_INT at class load. Builder collects the settings, some written
 * straight into its Notification and others kept in fields. build() passes the Builder and a
 * BuilderExtender to that implementation. From API 14 on, the implementation fills a
 * version-specific platform builder, and from API 16 it also adds actions and a style before the
 * extender finishes it. Builder and Style each hold a link to the other, and each setter keeps
 * both sides pointing the same way.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class NotificationCompatHelper {

    /**
     * Fallback for the oldest platforms: it fills the Builder's own Notification in place and
     * returns that same object.
     */
    static class BaseImpl implements NotificationImpl{
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            Notification notification = builder.notification;
            notification.setLatestEventInfo(builder.context, builder.contentTitle, builder.contentText, builder.contentIntent);
            // Only a priority above the default (0) sets the flag.
            if(builder.priority > 0){
                notification.flags |= Notification.FLAG_HIGH_PRIORITY;
            }
            return notification;
        }
    }

    /**
     * Applies the same base event info, then passes the result through NotificationApi9 with the
     * full-screen intent and returns the notification it gives back.
     */
    static class Api9Impl extends BaseImpl {
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            Notification notification = builder.notification;
            notification.setLatestEventInfo(builder.context, builder.contentTitle, builder.contentText, builder.contentIntent);
            Notification notif = NotificationApi9.applyLatestEventInfo(notification, builder.context, builder.contentTitle, builder.contentText, builder.contentIntent, builder.fullScreenIntent);
            if(builder.priority > 0) {
                notif.flags |= Notification.FLAG_HIGH_PRIORITY;
            }
            return notif;
        }
    }

    /**
     * Hands all construction to NotificationApi11, which also takes the sub text, number, custom
     * view and large icon. No priority flag is set here.
     */
    static class Api11Impl extends BaseImpl {
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            return NotificationApi11.createNotification(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.subText, builder.contentView, builder.number, builder.contentIntent, builder.fullScreenIntent, builder.largeIcon);
        }
    }

    /**
     * Adds progress values and leaves the final build step to the extender.
     */
    static class Api14Impl extends BaseImpl {
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            NotificationApi14.Builder b = new NotificationApi14.Builder(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.subText, builder.contentView, builder.number, builder.contentIntent,
                    builder.fullScreenIntent, builder.largeIcon, builder.progressMax, builder.progress, builder.progressIndeterminate);
            return extender.build(builder, b);
        }
    }

    /**
     * Passes more fields (showWhen, defaults, extras, grouping), then adds actions and the style
     * before the extender builds.
     */
    static class Api16Impl extends BaseImpl {
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            NotificationApi16.Builder b = new NotificationApi16.Builder(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.subText, builder.contentView, builder.number,
                    builder.contentIntent, builder.fullScreenIntent, builder.largeIcon, builder.progressMax, builder.progress, builder.progressIndeterminate, builder.showWhen,
                    builder.defaults, builder.contentInfo, builder.ongoing, builder.extras, builder.sortKey, builder.localOnly, builder.group);
            // Actions and style go onto the platform builder before the extender runs, so they are
            // in place when it builds.
            addActions(b, builder.actions);
            addStyle(b, builder.style);
            return extender.build(builder, b);
        }
    }

    /**
     * Adds showChronometer and people to the API 16 field set.
     */
    static class Api19Impl extends Api16Impl {
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            NotificationApi19.Builder b = new NotificationApi19.Builder(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.subText, builder.contentView, builder.number,
                    builder.contentIntent, builder.fullScreenIntent, builder.largeIcon, builder.progressMax, builder.progress, builder.progressIndeterminate, builder.showChronometer, builder.showWhen,
                    builder.defaults, builder.contentInfo, builder.ongoing, builder.people, builder.extras, builder.sortKey, builder.localOnly, builder.group);
            addActions(b, builder.actions);
            addStyle(b, builder.style);
            return extender.build(builder, b);
        }
    }

    /**
     * Passes the same arguments as the API 19 path but uses NotificationApi20's builder.
     */
    static class Api20Impl extends Api19Impl {
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            NotificationApi20.Builder b = new NotificationApi20.Builder(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.subText, builder.contentView, builder.number,
                    builder.contentIntent, builder.fullScreenIntent, builder.largeIcon, builder.progressMax, builder.progress, builder.progressIndeterminate, builder.showChronometer, builder.showWhen,
                    builder.defaults, builder.contentInfo, builder.ongoing, builder.people, builder.extras, builder.sortKey, builder.localOnly, builder.group);
            addActions(b, builder.actions);
            addStyle(b, builder.style);
            return extender.build(builder, b);
        }
    }

    /**
     * Also passes groupKey, priority, color and publicVersion.
     */
    static class Api21Impl extends Api20Impl {
        @Override
        public Notification build(Builder builder, BuilderExtender extender) {
            NotificationApi21.Builder b = new NotificationApi21.Builder(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.subText, builder.contentView, builder.number,
                    builder.contentIntent, builder.fullScreenIntent, builder.largeIcon, builder.progressMax, builder.progress, builder.progressIndeterminate, builder.showChronometer, builder.showWhen,
                    builder.defaults, builder.contentInfo, builder.ongoing, builder.groupKey, builder.people, builder.extras, builder.priority, builder.color, builder.publicVersion,
                    builder.sortKey, builder.localOnly, builder.group);
            addActions(b, builder.actions);
            addStyle(b, builder.style);
            return extender.build(builder, b);
        }
    }

    // Pick the implementation matching the running platform version.
    static {
        // Tests from the highest version down, so the first match wins. For example, SDK 18 fails
        // the checks for 21, 20 and 19 and gets Api16Impl.
        if(Build.VERSION.SDK_INT >= 21) {
            IMPL = new Api21Impl();
        } else if(Build.VERSION.SDK_INT >= 20) {
            IMPL = new Api20Impl();
        } else if(Build.VERSION.SDK_INT >= 19) {
            IMPL = new Api19Impl();
        } else if(Build.VERSION.SDK_INT >= 16) {
            IMPL = new Api16Impl();
        } else if(Build.VERSION.SDK_INT >= 14) {
            IMPL = new Api14Impl();
        } else if(Build.VERSION.SDK_INT >= 11) {
            IMPL = new Api11Impl();
        } else if(Build.VERSION.SDK_INT >= 9) {
            IMPL = new Api9Impl();
        } else {
            IMPL = new BaseImpl();
        }
    }

    interface NotificationImpl {
        Notification build(Builder builder, BuilderExtender extender);
    }

    /**
     * Setters return this so calls can be chained. Changes to the Notification take effect at
     * once, and the other fields are only read when build() runs.
     */
    public static class Builder {
        public Context context;

        public Notification notification;
        String sortKey;
        Notification publicVersion;
        public int number;
        boolean ongoing = false;
        int progressMax;
        int progress;
        boolean progressIndeterminate;
        int priority = 0;
        PendingIntent fullScreenIntent;
        public CharSequence contentTitle;
        public CharSequence contentText;
        RemoteViews contentView;
        public Bitmap largeIcon;
        int color = 0;
        public boolean showWhen;
        public CharSequence contentInfo;
        /**
         * Defaults to true and is passed only on the API 19 and later paths.
         */
        boolean showChronometer = true;
        PendingIntent contentIntent;
        public ArrayList<NotificationAction> actions = new ArrayList<NotificationAction>();
        public CharSequence subText;
        public ArrayList<String> people;
        Bundle extras;
        public Style style;

        boolean localOnly;

        String group;
        String groupKey;

        int defaults;

        /**
         * Sets the time to now and the default audio stream, and starts an empty people list so
         * later paths never get null.
         */
        public Builder(Context context){
            this.context=context;
            notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            this.defaults=0;
            this.people=new ArrayList<String>();
        }

        public Builder setWhen(long whenTime){
            notification.when=whenTime;
            return this;
        }

        public Builder setSmallIcon(int icon){
            notification.icon=icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title){
            contentTitle=limitCharSequenceLength(title);
            return this;
        }

        public Builder setContentText(CharSequence text){
            contentText=limitCharSequenceLength(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent){
            contentIntent=intent;
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent){
            notification.deleteIntent=intent;
            return this;
        }

        public Builder setTicker(CharSequence tickerText){
            notification.tickerText=limitCharSequenceLength(tickerText);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon){
            largeIcon = icon;
            return this;
        }

        /**
         * The stream type is reset to the default with each new sound.
         */
        public Builder setSound(Uri sound){
            notification.sound=sound;
            notification.audioStreamType=Notification.STREAM_DEFAULT;
            return this;
        }

        public Builder setVibrate(long[] pattern){
            notification.vibrate=pattern;
            return this;
        }

        public Builder setLights(int argb,int onMs,int offMs){
            notification.ledARGB=argb;
            notification.ledOnMS=onMs;
            notification.ledOffMS=offMs;
            // The lights flag is on only when both durations are non-zero; for example, onMs 300
            // and offMs 0 turn it off.
            boolean showLights=notification.ledOnMS!=0&&notification.ledOffMS!=0;
            // The bit is cleared before it is ORed back, so a later call can turn off lights that
            // an earlier call turned on.
            notification.flags=(notification.flags& ~ Notification.FLAG_SHOW_LIGHTS)|(showLights ? Notification.FLAG_SHOW_LIGHTS :0);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel){
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        private void setFlag(int mask,boolean value){
            if(value){
                notification.flags |= mask;
            } else {
                notification.flags &=~mask;
            }
        }

        /**
         * The identity check ends the mutual calls: setStyle(s) stores s and calls
         * s.setBuilder(this), which calls setStyle(s) again and stops because style is already s.
         */
        public Builder setStyle(Style style){
            if(this.style != style){
                this.style=style;
                if(this.style != null){
                    this.style.setBuilder(this);
                }
            }
            return this;
        }

        public Builder setPriority(int pri){
            priority=pri;
            return this;
        }

        /**
         * Below API 14 the Builder's own Notification object is changed and returned, so the
         * result shares state with this Builder.
         */
        public Notification build(){
            return IMPL.build(this, createExtender());
        }

        /**
         * Subclasses can override this to change the final step, which only the API 14 and later
         * implementations call.
         */
        protected BuilderExtender createExtender(){
            return new BuilderExtender();
        }

        /**
         * Caps text at 5*1024 = 5120 characters, so a 6000-character title keeps its first 5120.
         * Null passes through unchanged.
         */
        protected static CharSequence limitCharSequenceLength(CharSequence cs){
            if(cs==null){
                return cs;
            }
            if(cs.length()>5*1024){
                cs=cs.subSequence(0,5*1024);
            }
            return cs;
        }
    }

    /**
     * By default it just builds the platform builder. The protected constructor limits creation to
     * subclasses and this package.
     */
    public static class BuilderExtender {
        protected BuilderExtender(){
        }

        public Notification build(Builder b,PlatformBuilder builder){
            return builder.build();
        }
    }

    /**
     * addStyle reads summaryText, hasSummary and contentTitle for every style kind.
     */
    public static abstract class Style {
        CharSequence summaryText;
        CharSequence contentTitle;
        boolean hasSummary = false;
        Builder builder;

        /**
         * Mirror of Builder.setStyle: each side calls the other only on a change, which stops the
         * recursion.
         */
        public void setBuilder(Builder builder) {
            if(this.builder != builder) {
                this.builder = builder;
                if(this.builder != null) {
                    this.builder.setStyle(this);
                }
            }
        }
    }

    public static class BigPictureStyle extends Style {
        Bitmap bigPicture;
        Bitmap bigLargeIcon;
        boolean showBigLargeIcon;
    }

    public static class BigTextStyle extends Style{
        CharSequence bigText;

        /**
         * Uses the same 5120-character cap as the Builder's text fields.
         */
        public BigTextStyle setBigText(CharSequence cs){
            bigText=Builder.limitCharSequenceLength(cs);
            return this;
        }
    }

    /**
     * The lines are passed to the inbox style in list order.
     */
    public static class InboxStyle extends Style{
        ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
    }

    /**
     * Plain data holder that exposes its public fields through the Action accessors the platform
     * builders read. CREATOR is a factory that overrides nothing.
     */
    public static class NotificationAction extends ActionCompatBase.Action {
        private NotificationRemoteInput[] remoteInputs;
        private Bundle extras;
        public int icon;
        public CharSequence title;
        public PendingIntent actionIntent;
        public static final ActionCompatBase.Action.Factory CREATOR =
                new ActionCompatBase.Action.Factory() {};

        @Override
        public RemoteInputSpec.Input[] getRemoteInputSpecs() {
            return getRemoteInputs();
        }

        @Override
        public int getIcon() {
            return icon;
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public PendingIntent getActionIntent() {
            return actionIntent;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }

        public NotificationRemoteInput[] getRemoteInputs() {
            return remoteInputs;
        }
    }

    /**
     * Adds actions in list order, and an empty list adds none.
     */
    private static void addActions(ActionCollectingBuilder b, ArrayList<NotificationAction> actions){
        for(NotificationAction action:actions){
            b.addAction(action);
        }
    }

    /**
     * A null style or any Style subclass other than these three adds nothing to the platform
     * builder.
     */
    private static void addStyle(PlatformBuilder b, Style style){
        if(style!=null){
            if(style instanceof BigTextStyle){
                BigTextStyle s=(BigTextStyle)style;
                NotificationApi16.addBigTextStyle(b, s.summaryText, s.hasSummary, s.contentTitle, s.bigText);
            } else if (style instanceof InboxStyle) {
                InboxStyle s = (InboxStyle)style;
                NotificationApi16.addInboxStyle(b, s.summaryText, s.hasSummary, s.contentTitle, s.lines);
            } else if (style instanceof BigPictureStyle) {
                BigPictureStyle s = (BigPictureStyle)style;
                NotificationApi16.addBigPictureStyle(b, s.summaryText, s.hasSummary, s.contentTitle, s.bigPicture, s.bigLargeIcon, s.showBigLargeIcon);
            }
        }
    }

    /**
     * Declared without an initializer, so coming after the static block does not overwrite the
     * value chosen there.
     */
    private static NotificationImpl IMPL;
}
