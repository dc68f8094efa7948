package hev.htproxy;

/** JNI bindings for the hev-socks5-tunnel native library. */
public class TProxyService {
    
    static {
        System.loadLibrary("hev-socks5-tunnel");
    }
    
    public native void TProxyStartService(String configPath, int fd);
    public native void TProxyStopService();
    public native long[] TProxyGetStats();
}
