package cynerix;

public interface CyneRixListener {
    public void callBack(int tag, String msg);
}
