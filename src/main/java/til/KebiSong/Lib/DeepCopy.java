/*
 * Deep-copies an object by writing it with Java serialization to an in-memory byte array and
 * reading it back, so the whole object graph must be Serializable.
 */
package til.KebiSong.Lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DeepCopy {
	public static Object DeepCopy(Object sourceArg)
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		ObjectInputStream in = null;
	
		Object dest = null;
		
		try
		{
			out = new ObjectOutputStream(bout);
			out.writeObject(sourceArg);
			out.flush();
			in = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
			
			dest = in.readObject();
			
		}catch(Exception e){
			// Any failure is only printed and dest stays null, so callers get null rather than an
			// exception.
			e.printStackTrace();
		}finally{
			try{
				if(out != null)
					out.close();
				if(in != null)
					in.close();
			}catch(IOException e){
				e.printStackTrace();
			}//end try catch
		}//end try catch finally
	
		return dest;
	}//end DeepCopy()
}//end class DeepCopy
