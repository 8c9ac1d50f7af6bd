package example;

import android.content.Context;

import com.newland.eptok.ICallBackPosInteface;
import com.newland.eptok.IRequestPosFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Terminal;

/**
 * The README's example: an app opens the K21 terminal (here the stand-in) and prints its device
 * info. Run it with {@code mvn -B test -Dtest=OpenK21Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenK21Example {
	@Test
	public void openTheK21TerminalAndPrintItsInfo() throws Exception {
		Terminal terminal = Terminal.start();
		terminal.setParam(0x9F01, "N9000000012345678");
		terminal.setParam(0x9F02, "T0000042");

		Context context = RuntimeEnvironment.getApplication();
		final CountDownLatch done = new CountDownLatch(3);
		final IRequestPosFunction pos = new IRequestPosFunction(context);
		pos.setCallBack((ICallBackPosInteface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ICallBackPosInteface.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						System.out.println(method.getName() + " " + Arrays.toString(args));
						if (method.getName().equals("onReceiveOpenDevice")) {
							pos.requestDeviceInfo(0, 30);
						} else if (method.getName().equals("onReceiveDeviceInfo")) {
							pos.requestCloseDevice();
						}
						done.countDown();
						return null;
					}
				}));
		pos.requestOpenDevice(2, "", 30); // mode 2: K21 / N900 through its local socket
		done.await(30, TimeUnit.SECONDS);
		terminal.stop();
	}
}
