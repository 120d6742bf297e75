// Stand-in for DSBridge (not served): X5 web view exposing Java objects to JS via "_dsbridge".
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class DWebView extends com.tencent.smtt.sdk.WebView {
    private final Map<String, Object> objects = new HashMap<String, Object>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Only the "_dsbridge" call entry is installed. DSBridge's built-in "_dsb" methods, such
        // as hasNativeMethod and returnValue, are absent, so JS calls to them get code -1.
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) objects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * This evaluates method(args) as a global JS function and drops its value. DSBridge instead
     * routes the call to handlers registered in JS with dsBridge.register, and it can hand back
     * their return value.
     */
    public void callHandler(String method, Object[] args) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            Object a = args[i];
            if (i > 0) js.append(',');
            js.append(a == null || a instanceof Number || a instanceof Boolean
                    ? String.valueOf(a) : JSONObject.quote(a.toString()));
        }
        runJs(js.append(')').toString());
    }

    private static String result(int code, Object data) {
        try {
            return new JSONObject().put("code", code)
                    .put("data", data == null ? JSONObject.NULL : data).toString();
        } catch (Exception e) { // e.g. NaN
            return "{\"code\":-1,\"data\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    private void runJs(final String js) {
        Runnable r = new Runnable() {
            @Override public void run() { loadUrl("javascript:" + js); }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    // Public method with that name and parameters, annotated @JavascriptInterface, else null.
    private static Method find(Object target, String name, Class<?>... types) {
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String method, String argsJson) {
            String name = method == null ? "" : method;
            int dot = name.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : name.substring(0, dot));
            name = name.substring(dot + 1);
            try {
                if (target == null) return result(-1, "no namespace for " + method);
                JSONObject args = argsJson == null || argsJson.isEmpty()
                        ? new JSONObject() : new JSONObject(argsJson);
                Object data = args.has("data") ? args.get("data") : JSONObject.NULL;
                final String cb = args.optString("_dscbstub", null);
                Method m = find(target, name, Object.class);
                if (m != null) return result(0, m.invoke(target, data));
                m = find(target, name, Object.class, CompletionHandler.class);
                if (m == null) return result(-1, "no method " + method);
                m.invoke(target, data, new CompletionHandler<Object>() {
                    @Override public void complete(Object value) {
                        if (cb != null) runJs(cb + "(" + result(0, value) + ")");
                    }
                });
                return result(0, null);
            } catch (Throwable e) {
                return result(-1, String.valueOf(e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
