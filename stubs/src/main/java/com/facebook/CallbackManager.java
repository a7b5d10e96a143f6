// Stand-in for Facebook's SDK (not served here): the object a dialog's callback is registered with.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
