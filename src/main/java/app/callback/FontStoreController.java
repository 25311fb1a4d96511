package app.callback;

public interface FontStoreController {
}
