/*
 * Reads the device OAID through the MSA SDK by reflection alone, so nothing in the project refers
 * to the SDK directly. checkTask runs checkMsaSdk, which finds the SDK classes, enters its library
 * when the layout has one, and installs the asset certificate. It also fills the reflection fields
 * that fetchOaid then uses. fetchOaidTask starts the SDK with a proxy listener and waits up to
 * 9000 ms on a latch that the proxy releases. The static sdkAvailable keeps the detection result
 * across instances.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class OaidHelper {
    /**
     * Two daemon threads at minimum priority, named for OAID work; being daemon, they do not keep
     * the JVM alive.
     */
    public static final ExecutorService oaidExecutor = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "TapAd-OAID");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });
    /**
     * Null until the first check, then TRUE or FALSE; later checks skip class detection and reuse
     * it.
     */
    public static volatile Boolean sdkAvailable = null;
    public static volatile boolean checkedOnce = false;

    public final OaidResult defaultResult;
    public final TaskExecutor.TaskGroup dispatcher;

    // Reflection handles resolved while checking the MSA SDK
    public Class<?> helperClass;
    public Class<?> listenerClass;
    public Class<?> supplierClass;
    public Class<?> libraryClass;
    public Method initCertMethod;
    /**
     * initialized is set only when certificate setup succeeds; finished is set on every return
     * path of checkMsaSdk.
     */
    public boolean initialized = false;
    public boolean finished = false;

    public OaidHelper() {
        this.initCertMethod = null;
        this.dispatcher = new TaskExecutor.TaskGroup();
        // Returned by checkMsaSdk when detection and certificate setup both succeed.
        this.defaultResult = new OaidResult.Builder().defaultCode().defaultMessage().build();
    }

    public static OaidResult errorResult(int code, String message) {
        OaidResult.Builder builder = new OaidResult.Builder();
        builder.code = code;
        return new OaidResult(builder);
    }

    /**
     * MdidSdkHelper must load. Listener and supplier interfaces are then tried in three package
     * layouts in turn; the second and third also need JLibrary, whose InitEntry must succeed.
     * Failure gives code 1001, and a certificate problem gives 1002.
     */
    private OaidResult checkMsaSdk(Context context) {
        boolean available;
        if (sdkAvailable != null) {
            if (!sdkAvailable && !checkedOnce) {
                checkedOnce = true;
            }
            available = sdkAvailable;
        } else {
            available = false;
            Class<?> helper = null;
            try {
                helper = this.helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            } catch (Throwable e) {
                sdkAvailable = Boolean.FALSE;
                if (!checkedOnce) {
                    checkedOnce = true;
                }
            }
            if (helper != null) {
                try {
                    // A missing InitCert is allowed; certificate setup is then skipped and counts
                    // as success.
                    initCertMethod = helper.getMethod("InitCert", Context.class, String.class);
                } catch (NoSuchMethodException ignored) {
                }
                available = true;
                try {
                    listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                    supplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                } catch (Exception e) {
                    try {
                        listenerClass = Class.forName("com.bun.supplier.IIdentifierListener");
                        supplierClass = Class.forName("com.bun.supplier.IdSupplier");
                        libraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
                    } catch (Exception e1) {
                        try {
                            listenerClass = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
                            supplierClass = Class.forName("com.bun.miitmdid.supplier.IdSupplier");
                            libraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
                        } catch (Exception e2) {
                            // None of the known SDK layouts matched
                        }
                    }
                }
                // The layout found decides: its library class, if any, is entered, and the answer
                // is kept in sdkAvailable.
                boolean entryOk = true;
                // Only layouts that set libraryClass call InitEntry; an exception there marks the
                // SDK unavailable.
                if (libraryClass != null) {
                    try {
                        libraryClass.getDeclaredMethod("InitEntry", Context.class).invoke(null, context);
                    } catch (Throwable e3) {
                        entryOk = false;
                    }
                }
                if (entryOk && helperClass != null && listenerClass != null && supplierClass != null) {
                    sdkAvailable = Boolean.TRUE;
                } else {
                    if (entryOk && !checkedOnce) {
                        checkedOnce = true;
                    }
                    sdkAvailable = Boolean.FALSE;
                    available = false;
                }
            }
        }

        if (!available) {
            finished = true;
            return errorResult(1001, "The MSA OAID SDK is Not imported into the project / UnSupported MSA OAID SDK version");
        }

        boolean initOk = false;
        if (initCertMethod != null) {
            try {
                String pemContent = readCertFile(context);
                // readCertFile returns an empty string on any failure, which leaves initOk false
                // and leads to code 1002.
                if (!TextUtils.isEmpty(pemContent)) {
                    Object result = initCertMethod.invoke(null, context, pemContent);
                    // A null return, as from a void method, or TRUE counts as success; FALSE or
                    // any exception gives 1002.
                    if (result == null || (Boolean) result) {
                        initOk = true;
                    }
                }
            } catch (Throwable ignored) {
            }
        } else {
            initOk = true;
        }

        if (!initOk) {
            finished = true;
            return errorResult(1002, "The certificate configuration is abnormal; Pls check certificate file name is ${packageName}.cert.pem and file is placed in the src/main/assets");
        }
        initialized = true;
        finished = true;
        return defaultResult;
    }

    /**
     * Needs helperClass and listenerClass from checkMsaSdk. A null InitSdk return or any exception
     * gives 2002, and an unaccepted return code gives 2001; otherwise it waits on the latch. The
     * Pair2 holds the result and the collected OAID, which is empty on these failures.
     */
    private Pair2 fetchOaid(Context context, long timeoutMs) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        StringBuilder resultOaid = new StringBuilder();
        OaidResult.Builder resultBuilder = new OaidResult.Builder();
        final InvocationHandler handler = createHandler(latch, resultOaid, resultBuilder);

        try {
            Method initSdk = helperClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, listenerClass);
            // The proxy implements the SDK listener interface with the app's class loader, and
            // every call it receives goes to onOaidInvoked.
            Object listener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{listenerClass}, handler);
            Object returnCode = initSdk.invoke(null, context, Boolean.TRUE, listener);

            if (returnCode == null) {
                resultBuilder.code = 2002;
                return new Pair2<>(new OaidResult(resultBuilder), "");
            }

            int code = (Integer) returnCode;
            // Only these two SDK return codes go on to wait for the callback; the numbers are
            // compared as given.
            if (1008614 != code && 1008610 != code) {
                latch.countDown();
                resultBuilder.code = 2001;
                return new Pair2<>(new OaidResult(resultBuilder), "");
            }
        } catch (Throwable t) {
            t.toString();
            latch.countDown();
            resultBuilder.code = 2002;
            return new Pair2<>(new OaidResult(resultBuilder), "");
        }

        // Example: a non-empty invalid id sets 2005 and opens the latch; awaited is true but
        // resultOaid is empty, so 2005 stays. A timeout sets 2003.
        boolean awaited = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        if (awaited && resultOaid.length() > 0) {
            if (resultBuilder.code == 0) {
                resultBuilder.code = 0;
            }
        } else if (!awaited) {
            resultBuilder.code = 2003;
        }

        return new Pair2<>(new OaidResult(resultBuilder), resultOaid.toString());
    }

    /**
     * Called for every method on the proxy. A valid id is appended after sanitising, with code 0,
     * and a non-empty invalid id sets 2005. The latch opens only for a non-empty id or an
     * exception (2003), so an empty id makes fetchOaid wait out its timeout. Always returns null.
     */
    private Object onOaidInvoked(StringBuilder sb, OaidResult.Builder builder, CountDownLatch latch, Object proxy, Method method, Object[] args) {
        method.getName();

        try {
            String oaid = extractOaid(method, args);
            Set<String> ids = DeviceIdValidator.INVALID_IDS;
            // Null is treated as empty, and validation uses the trimmed id.
            if (DeviceIdValidator.isValidId(oaid == null ? "" : oaid.trim())) {
                sb.append(DeviceIdValidator.sanitizeId(oaid));
                builder.code = 0;
            } else if (!TextUtils.isEmpty(oaid)) {
                builder.code = 2005;
            }

            if (oaid != null && oaid.length() > 0) {
                latch.countDown();
            }
        } catch (Throwable t) {
            t.getMessage();
            builder.code = 2003;
            latch.countDown();
        }

        return null;
    }

    /**
     * Reads packageName.cert.pem from assets line by line, ending each line with a newline; any
     * failure, including a missing file, returns an empty string.
     */
    public static String readCertFile(Context context) {
        BufferedReader reader = null;
        InputStream inputStream = null;

        try {
            String fileName = context.getPackageName() + ".cert.pem";
            inputStream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }

            return stringBuilder.toString();
        } catch (Exception e) {
            e.getMessage();
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * OnSupport gets a Boolean first argument, and getOAID is read from args[1] only when it is
     * true; onSupport reads getOAID from args[0]. Any other method name yields an empty string.
     */
    public final String extractOaid(Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String methodName = method.getName();
        if ("OnSupport".equals(methodName)) {
            if (args != null && args.length > 0 && ((Boolean) args[0]).booleanValue()) {
                String oaid = (String) this.supplierClass.getDeclaredMethod("getOAID").invoke(args[1]);
                return oaid;
            }
            return "";
        }
        if ("onSupport".equals(methodName)) {
            if (args != null && args.length > 0) {
                return (String) this.supplierClass.getDeclaredMethod("getOAID").invoke(args[0]);
            }
            return "";
        }
        return "";
    }

    public final InvocationHandler createHandler(CountDownLatch latch, StringBuilder resultOaid, OaidResult.Builder resultBuilder) {
        return (proxy, method, args) -> onOaidInvoked(resultOaid, resultBuilder, latch, proxy, method, args);
    }

    /**
     * Binds the 9000 ms wait; the Callable returns the Pair2 from fetchOaid.
     */
    public final Callable fetchOaidTask(final Context context) {
        return () -> {
            return this.fetchOaid(context, 9000L);
        };
    }

    public final Callable<OaidResult> checkTask(final Context context) {
        return () -> {
            return this.checkMsaSdk(context);
        };
    }

    public interface CheckCallback {
        void onResult(OaidResult result);
    }

    public interface OaidResultCallback {
        void onResult(OaidResult oaidResult, String oaid);
    }
}
