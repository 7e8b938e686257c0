/*
 * Reports whether external storage is mounted and how many bytes remain free on it.
 */
package til.KebiSong.Lib;

import android.os.Environment;
import android.os.StatFs;

/**
 * 외부 저장소(SD카드) 상태
 */
public class MemoryStatus
{
	public static boolean externalMemoryAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 외부 저장소의 남은 용량 (byte)
	public static long getAvailableExternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// For example, 4096-byte blocks × 1000 available blocks = 4,096,000 bytes.
		return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
	}
}
