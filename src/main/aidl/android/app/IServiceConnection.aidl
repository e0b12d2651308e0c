package android.app;

/*
parcelable-like declaration only: the framework's own android.app.IServiceConnection, not generated here
*/
oneway interface IServiceConnection {
    void connected(in ComponentName name, IBinder service, boolean dead);
}
