/*
 * Encrypts or decrypts one whole file into another with DES in ECB mode and PKCS5 padding, using
 * the key given at construction. Both public methods go through doCipher, which builds a fresh
 * Cipher on each call and streams the input through it in 4096-byte chunks.
 */
package til.KebiSong;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 음원 파일 암호화/복호화 (DES). SoundManager가 "FREE_KEY" 또는 "PAID_KEY"로 만든 키를 넘긴다.
 */
public class FileCoder
{
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private SecretKeySpec m_Key = null;

	public FileCoder(SecretKeySpec key)
	{
		m_Key = key;
	}

	public void encrypt(File in, File out) throws Exception
	{
		doCipher(Cipher.ENCRYPT_MODE, in, out);
	}

	public void decrypt(File in, File out) throws Exception
	{
		doCipher(Cipher.DECRYPT_MODE, in, out);
	}

	private void doCipher(int mode, File in, File out) throws Exception
	{
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, m_Key);

		InputStream is = new FileInputStream(in);
		OutputStream os = new CipherOutputStream(new FileOutputStream(out), cipher);
		try
		{
			byte[] buf = new byte[4096];
			int read;
			while ((read = is.read(buf)) != -1)
				os.write(buf, 0, read);
		}
		finally
		{
			is.close();
			// Closing the cipher stream writes the final padded block, so the output is complete
			// only after this close.
			os.close();
		}
	}
}
