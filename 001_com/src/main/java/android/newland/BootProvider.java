package android.newland;

/**
 * @Description  客户可以利用该类改变开机动画和铃声
 */
public class BootProvider {

	/**
	 * Every member of this class throws RuntimeException when called, so it cannot be instantiated
	 * or exercised in a plain JVM or unit test.
	 */
	public BootProvider() {
		throw new RuntimeException("Stub!");
	}

	/**
	 * The boolean result is the only success signal; callers must check it, because the method
	 * does not throw on a rejected path.
	 */
	public boolean bootmusic(String path) {
		throw new RuntimeException("Stub!");
	}

	public boolean bootanimation(String path) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * @param path 在/system/vendor/目录铃声的绝对路径,文件大小不宜超过350K
	 * @return 是否成功
	 */
	public boolean SetCustomBootMusic(String path) {
		// The doc limits the sound file to about 350K. Anything larger is out of the stated
		// contract, whatever the return value says.
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * 设置自定义开机动画，优先级高于bootanimation接口，
	 * @param path zip 的全路径名 例如 "/system/vendor/mybootanimation.zip"
	 *自定义开机动画包含多个图片，可以参照1080*1920制作，播放无压缩包格式，开机时间越长。zip文件夹压缩文件可参照以下
	 *zip 文件目录结构如下，resolution 是固定的，"part"必须要有，图片的尺寸大小~/part/bootanimation文件内，
	 *每行开头：lcd宽 lcd长 代表图片的尺寸大小，必须正确！！！
	 *第一个数字 代表播放fps次数，0代表一直播放直到开机镜像正常后继续开机动作;
	 *desc.txt文件里面格式
	 *"1920 1080   30
	 *p  0  20  part"
	 *
	 *-rw-r--r-- resolution/bootanimation/part/desc.txt
	 *
	 *---+---+--- resolution/bootanimation/part/part
	 *   |
	 *   |---+--- resolution/bootanimation/part/part/000000.jpg
	 *
	 */
	public boolean SetCustomBootAnimation(String path) {
		// The doc says this takes precedence over bootanimation. Call only one of the two, or
		// expect this zip to win.
		throw new RuntimeException("Stub!");
	}

	/**
	 * There is no path argument: this removes whatever SetCustomBootMusic installed, and the
	 * result reports success.
	 */
	public boolean RemoveCustomBootMusic() {
		throw new RuntimeException("Stub!");
	}

	public boolean RemoveCustomBootAnimation() {
		throw new RuntimeException("Stub!");
	}
}
