package ch.datatrans.payment.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

/**
 * Instances of this class specify the logical context in which a payment call is to be executed.
 */
public class DisplayContext {
    public static boolean forceContinue;

    private static final String[] strings;

    private Context context;
    private ViewGroup container;
    private Activity activity;
    private IResourceProvider resourceProvider;
    private Dialog dialog;

    // XOR-decodes the string table
    static {
        String[] decoded = new String[5];
        String encoded = "";
        int state = -1;
        int index = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int count = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = count % 5;
                        int key = 17;
                        if (keyIndex != 0 && keyIndex != 1) {
                            key = keyIndex != 2 ? keyIndex != 3 ? 58 : 44 : 120;
                        }
                        chars[pos] = (char) (ch ^ key);
                        count++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = count;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state != 3) {
                                    decoded[index] = value;
                                    encoded = "";
                                    state = 0;
                                    index = 1;
                                    break;
                                }
                                decoded[index] = value;
                                strings = decoded;
                                break outer;
                            }
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            break;
                        }
                        decoded[index] = value;
                        encoded = "";
                        state = 2;
                        index = 3;
                        break;
                    }
                    decoded[index] = value;
                    encoded = "";
                    state = 1;
                    index = 2;
                    break;
                }
                pending = 1;
            }
        }
    }

    void createDialog(PaymentProcessController controller) {
        if (controller == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        if (container == null) {
            dialog = new DisplayDialog(this, context, android.R.style.Theme, controller);
        }

    }

    Activity getActivity() {
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            throw new IllegalStateException(strings[2]);
        }
        return activity;
    }

    IResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    private DisplayContext(IResourceProvider resourceProvider) {
        if (resourceProvider == null) {
            throw new IllegalArgumentException(strings[4]);
        }
        this.resourceProvider = resourceProvider;
    }

    /**
     * Creates a display context that shows the UI inside the given container.
     *
     * @param resourceProvider A resource provider for custom texts. Must not be null.
     * @param container The container where the library can display its UI.
     * @throws IllegalArgumentException if any of resourceProvider or container parameters is null.
     */
    public DisplayContext(IResourceProvider resourceProvider, ViewGroup container) {
        this(resourceProvider);
        if (container == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        this.container = container;
        context = container.getContext();
    }

    /**
     * Tells the display context to use the provided activity as current context.
     *
     * @param activity The active activity.
     */
    public void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    void detachWebView(WebView webView, Handler handler) {
        if (dialog != null) {
            ViewHelper.dismiss(dialog);
            if (!DisplayContext.forceContinue) return;
        }

        ViewHelper.detach(webView, container, handler);
    }

    void displayView(WebView webView) {
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(webView);
            dialog.show();
            if (!DisplayContext.forceContinue) return;
        }
        container.addView(webView);
    }

    /**
     * Creates a display context with an non-Activity context.
     *
     * @param resourceProvider A resource provider for custom texts. Must not be null.
     * @param context The context the library works with. Must not be null.
     * @throws IllegalArgumentException if any of resourceProvider or context is null.
     */
    public DisplayContext(IResourceProvider resourceProvider, Context context) {
        this(resourceProvider);
        if (context == null) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
