import java.io.DataInputStream;
import java.io.IOException;

public final class DataUtil {
	
	public static byte[] readBytes(DataInputStream dis, int numBytes) throws IOException {
		byte[] data = new byte[numBytes];
		dis.readFully(data);
		return data;
	}
	
	/**
	 * Stores value big-endian: 0x1234 puts 0x12 at pos and 0x34 at pos+1.
	 */
	public static short writeShort(byte[] data, int pos, short value) {
		data[pos] 		= (byte)(value >> 8);
		data[pos + 1] 	= (byte)value;
		return value;
	}
	
}
