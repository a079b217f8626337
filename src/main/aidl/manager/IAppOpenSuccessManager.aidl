package manager;

// Clone processes report their analytics events to the main app through this binder.
interface IAppOpenSuccessManager {
    void onEvent(String eventName);
    void onEventWithValue(String eventName, long eventValue);
}
