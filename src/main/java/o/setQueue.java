package o;

public interface setQueue {
}
