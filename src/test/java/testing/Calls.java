package testing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An app's callback object for tests: each call of the interface is kept as "name [args]". */
public final class Calls<T> {
	private final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();
	public final T callback;

	private Calls(Class<T> type) {
		callback = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.add(method.getName() + " " + (args == null ? "[]" : Arrays.deepToString(args)));
						return null;
					}
				}));
	}

	public static <T> Calls<T> of(Class<T> type) {
		return new Calls<T>(type);
	}

	/** The next call, waiting up to 10 s; "nothing" when none came. */
	public String next() throws InterruptedException {
		return next(10);
	}

	public String next(int seconds) throws InterruptedException {
		String call = calls.poll(seconds, TimeUnit.SECONDS);
		return call == null ? "nothing" : call;
	}
}
