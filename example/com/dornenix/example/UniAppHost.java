/*
 * Runs plugin modules the way the uni-app runtime would, inside a Robolectric test. It starts one
 * PandoraEntry page and fills registered from the registration asset, then replays the calls file
 * one entry at a time. call creates each module the first time its name is used, caches it in
 * modules and binds it to a WXSDKInstance over the shared page. It then picks the annotated method
 * by reflection and converts the JSON args to the method's parameter types. The main looper is
 * idled after every call, so work a call posts, callbacks included, prints before the next call
 * starts.
 */
package com.dornenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import io.dcloud.PandoraEntry;

/**
 * Plays the uni-app runtime: reads the module registration from assets/dcloud_uniplugins.json,
 * creates each named module over a started PandoraEntry page, and makes the calls of the file
 * given by -Dcalls: [{"module": name, "method": name, "args": [...]}, ...]. Only methods marked
 * {@code @JSMethod} are called; args fill the other parameters in order and each JSCallback
 * parameter gets a callback. Every payload and return value is printed on a line of its own.
 * Run: mvn -q test -Dtest=UniAppHost -Dcalls=example/im.json
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /**
     * Maps a module name to its class name, taken only from plugins whose type is "module"; a name
     * listed twice keeps the last class.
     */
    private final Map<String, String> registered = new HashMap<>();
    /**
     * Instances already created, so successive calls to one module name share that module's state.
     */
    private final Map<String, WXModule> modules = new HashMap<>();
    /**
     * Set at the start of run, before any call; every module's WXSDKInstance is built on it.
     */
    private Activity page;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the page is live before
        // any module is attached to it.
        page = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        try (InputStream in = page.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registration = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object group : registration.getJSONArray("nativePlugins")) {
                for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject module = (JSONObject) plugin;
                    if ("module".equals(module.getString("type"))) {
                        registered.put(module.getString("name"), module.getString("class"));
                    }
                }
            }
        }
        // The path comes from the system property; without -Dcalls, Paths.get is handed null and
        // throws.
        String calls = new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8);
        for (Object item : JSON.parseArray(calls)) {
            JSONObject call = (JSONObject) item;
            call(call.getString("module"), call.getString("method"), call.getJSONArray("args"));
            // Runs whatever the call posted to the main thread, so asynchronous callbacks print
            // under their own call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void call(String moduleName, String methodName, JSONArray args) throws Exception {
        WXModule module = modules.get(moduleName);
        if (module == null) {
            // An unregistered name reaches Class.forName(null), which throws; the class must have
            // a reachable no-argument constructor.
            module = (WXModule) Class.forName(registered.get(moduleName)).getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = new WXSDKInstance(page);
            modules.put(moduleName, module);
        }
        String name = moduleName + "." + methodName;
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JSMethod.class)) {
                continue;
            }
            // Generic types let TypeUtils.cast build typed values such as List<String> from JSON
            // arrays.
            Type[] types = method.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            // next counts only non-callback parameters: for (JSCallback, String) with args ["a"],
            // slot 0 gets the printer and "a" fills slot 1.
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = printer(name);
                } else {
                    // Missing or too few args leave null for the remaining parameters before the
                    // cast; extra args are ignored.
                    Object arg = args != null && next < args.size() ? args.get(next) : null;
                    next++;
                    values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
                }
            }
            Object result = method.invoke(module, values);
            // A void method shows its results only through the lines its callbacks print.
            if (method.getReturnType() != void.class) {
                System.out.println(name + " = " + JSON.toJSONString(result));
            }
            return;
        }
        // Reached when no public method has both this name and the annotation.
        System.out.println(name + ": no such @JSMethod");
    }

    /**
     * invokeAndKeepAlive prints the same way as invoke, so each repeated event gets its own line
     * under the module.method label.
     */
    private static JSCallback printer(final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " -> " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }
}
