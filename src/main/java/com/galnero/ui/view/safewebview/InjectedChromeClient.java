package com.galnero.ui.view.safewebview;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts a JavaScript object named injectedName into every page. Its functions are the public
 * static methods of injectedCls whose first parameter is a WebView; the page's arguments fill the
 * remaining parameters. A call travels as a prompt() that onJsPrompt answers, so no Java object is
 * exposed to the page. The script is injected once per load, on the first progress report above
 * 25; a report of 25 or less starts a new load.
 *
 * Argument rules: a JS function becomes a JsCallback; JSON values are converted to String, int,
 * long, float, double, boolean (or their boxes), JSONObject or JSONArray as the parameter asks; a
 * String parameter takes any value as text; null fits any non-primitive parameter. Overloads are
 * told apart by the number and kinds of arguments. The method's return value is handed back to the
 * page as the function's result.
 */
public class InjectedChromeClient extends WebChromeClient {

    private final String injectedName;
    private final String promptTag;
    private final Map<String, List<Method>> methods = new HashMap<>();
    private final String preloadJs;
    private boolean mIsInjectedJS;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        this.promptTag = "__" + injectedName + "_bridge__";
        for (Method method : injectedCls.getDeclaredMethods()) {
            int mod = method.getModifiers();
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isPublic(mod) || !Modifier.isStatic(mod)
                    || params.length == 0 || params[0] != WebView.class) {
                continue;
            }
            List<Method> list = methods.get(method.getName());
            if (list == null) {
                list = new ArrayList<>();
                methods.put(method.getName(), list);
            }
            list.add(method);
        }
        preloadJs = buildPreloadJs();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            mIsInjectedJS = false;
        } else if (!mIsInjectedJS) {
            view.loadUrl(preloadJs);
            mIsInjectedJS = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        if (promptTag.equals(defaultValue)) {
            result.confirm(call(view, message));
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private String buildPreloadJs() {
        StringBuilder sb = new StringBuilder("javascript:(function(b){");
        sb.append("b.__queue=b.__queue||[];");
        sb.append("b.__callback=function(index,isPermanent){");
        sb.append("var f=b.__queue[index];");
        sb.append("if(!isPermanent){delete b.__queue[index];}");
        sb.append("if(typeof f==='function'){f.apply(null,Array.prototype.slice.call(arguments,2));}};");
        sb.append("b.__call=function(name,args){var types=[],values=[];");
        sb.append("for(var i=0;i<args.length;i++){var a=args[i],t=typeof a;");
        sb.append("if(t==='function'){b.__queue.push(a);values.push(b.__queue.length-1);}");
        sb.append("else if(a===null||t==='undefined'){t='null';values.push(null);}");
        sb.append("else{values.push(a);}types.push(t);}");
        sb.append("var r=JSON.parse(prompt(JSON.stringify({method:name,types:types,args:values}),")
                .append(JSONObject.quote(promptTag)).append("));");
        sb.append("if(r.code!==200){if(window.console){console.error(r.result);}return undefined;}");
        sb.append("return r.result;};");
        for (String name : methods.keySet()) {
            sb.append("b.").append(name).append("=function(){return b.__call(")
                    .append(JSONObject.quote(name))
                    .append(",Array.prototype.slice.call(arguments));};");
        }
        sb.append("})(window.").append(injectedName).append("=window.")
                .append(injectedName).append("||{});");
        return sb.toString();
    }

    private String call(WebView view, String message) {
        try {
            JSONObject call = new JSONObject(message);
            String name = call.getString("method");
            JSONArray types = call.getJSONArray("types");
            JSONArray args = call.getJSONArray("args");
            List<Method> candidates = methods.get(name);
            if (candidates != null) {
                for (Method method : candidates) {
                    Object[] values = convert(view, method.getParameterTypes(), types, args);
                    if (values != null) {
                        Object ret = method.invoke(null, values);
                        return answer(200, ret);
                    }
                }
            }
            return answer(500, "no method " + name + " for these arguments");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return answer(500, "method failed: " + e.getCause());
        } catch (Exception e) {
            e.printStackTrace();
            return answer(500, "call failed: " + e);
        }
    }

    /** The values for the method, or null when the arguments do not fit its parameters. */
    private Object[] convert(WebView view, Class<?>[] params, JSONArray types, JSONArray args)
            throws JSONException {
        if (params.length != args.length() + 1) {
            return null;
        }
        Object[] values = new Object[params.length];
        values[0] = view;
        for (int i = 0; i < args.length(); i++) {
            Class<?> p = params[i + 1];
            String type = types.getString(i);
            Object value;
            if ("null".equals(type)) {
                if (p.isPrimitive()) {
                    return null;
                }
                value = null;
            } else if ("function".equals(type)) {
                if (p != JsCallback.class) {
                    return null;
                }
                value = new JsCallback(view, injectedName, args.getInt(i));
            } else if (p == String.class) {
                value = String.valueOf(args.get(i));
            } else if ("number".equals(type)) {
                Number n = (Number) args.get(i);
                if (p == int.class || p == Integer.class) {
                    value = n.intValue();
                } else if (p == long.class || p == Long.class) {
                    value = n.longValue();
                } else if (p == float.class || p == Float.class) {
                    value = n.floatValue();
                } else if (p == double.class || p == Double.class) {
                    value = n.doubleValue();
                } else {
                    return null;
                }
            } else if ("boolean".equals(type) && (p == boolean.class || p == Boolean.class)) {
                value = args.getBoolean(i);
            } else if ("object".equals(type) && p.isInstance(args.get(i))) {
                value = args.get(i);
            } else {
                return null;
            }
            values[i + 1] = value;
        }
        return values;
    }

    private static String answer(int code, Object result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("result", result == null ? JSONObject.NULL : result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
