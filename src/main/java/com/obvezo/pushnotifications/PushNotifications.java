package com.obvezo.pushnotifications;

/**
 * Push notifications library entry: the callbacks of a category update sent to the push server.
 */
public class PushNotifications {

    /**
     * Receives the end of one category update: exactly one of the two methods is called, on the
     * main thread.
     */
    public interface CategoryUpdateHandler {

        /**
         * The push server accepted the update.
         */
        void onUpdated();

        /**
         * The update did not reach the push server or was refused.
         *
         * @param error A short text of the failure.
         */
        void onUpdateFailed(String error);
    }

    private PushNotifications() {

    }
}
