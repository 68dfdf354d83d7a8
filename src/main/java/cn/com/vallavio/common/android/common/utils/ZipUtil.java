/*
 * Extracts a zip archive from the app's assets into the app's internal files directory and reads
 * one extracted file back as UTF-8 text. initAreadIds first checks with isExit whether the
 * expected file is already there and only calls saveAreaIdsToInternal when it is not.
 * saveAreaIdsToInternal writes every zip entry under the files directory and then checks with
 * isExit again. The two readers differ in output: readAreaIdsFile joins lines with no separators,
 * while readFormFileByNio decodes the raw bytes and keeps line breaks.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	public interface InitAreaIdListener {
		public void error(int errorCode);

		public void finish(int start); 
	}
	
	/**
	 * Returns true when areaIdJson is present in the files directory, either already or after
	 * extraction. Returns false for an empty name, and also when extraction throws, because the
	 * exception is printed and swallowed here.
	 */
	public static boolean initAreadIds(Context context, String areaIdZip, String areaIdJson) {
		boolean isExit = false;
		if(TextUtils.isEmpty(areaIdZip) || TextUtils.isEmpty(areaIdJson)) {
			return isExit;
		}
		File file = new File(context.getFilesDir().getPath()+File.separator);
		// Because of this check, an existing file is never re-extracted or overwritten, even if
		// the asset zip changes.
		if(context != null && isExit(context,areaIdJson)) { //如果文件已经存在
			Log.d("devlog", "文件已经存在了,无需重复解压");
			isExit = true;
		} else {
			try {
				isExit = saveAreaIdsToInternal(context, file, areaIdZip, areaIdJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isExit;
	}
	
	/**
	 * 判断文件是否存在
	 */
	private static boolean isExit(Context context, String areaIdName) {
		boolean isExit = false;
		if(TextUtils.isEmpty(areaIdName)) {
			return isExit;
		}
		File file = new File(context.getFilesDir().getPath()+File.separator+areaIdName);
		
		if(file == null) {
			return isExit;
		}
			
		if(file.isFile() && file.exists()) {
			isExit = true;
		}
		return isExit;
	}
	
	/**
	 * 解压文件
	 */
	private static boolean saveAreaIdsToInternal(Context context, File file, String areaIdZip, String areaIdJson) throws Exception {
		boolean result = false;
		if(TextUtils.isEmpty(areaIdZip) || TextUtils.isEmpty(areaIdJson)) {
			return result;
		}
		ZipInputStream inZip = null;
		FileOutputStream out = null;
		AssetManager am = context.getAssets();
		if(am == null) {
			return result;
		}
		try {
			inZip = new ZipInputStream(am.open(areaIdZip));
			if(inZip == null) {
				return result;
			}
			ZipEntry inZipEntry=null;
			while((inZipEntry= inZip.getNextEntry()) != null) {
				// The entry's relative path is kept, so an entry named "data/a.json" is written to
				// files/data/a.json.
				File f = new File(file + File.separator + inZipEntry.getName());
				if(!inZipEntry.isDirectory()) {
					//判断存储文件的文件夹是否存在，不存在就新建一个
					if(f != null && !f.getParentFile().exists()) {
						f.getParentFile().mkdirs();
					}
					// createNewFile returns false for an existing file, but the FileOutputStream
					// then truncates it, so old content is replaced.
					f.createNewFile();
					out = new FileOutputStream(f);
					byte[] b = new byte[1024];
					int len;
					// read stops at the end of the current entry, so this loop copies exactly one
					// entry in chunks of up to 1024 bytes.
					while((len=inZip.read(b)) > 0) {
						out.write(b, 0, len);
						out.flush();
					}

				} else {
					//创建一个目录
					f.mkdir();
				}
			}
			// A zip that lacks the expected file gives false even if the other entries were
			// written.
			if(isExit(context,areaIdJson)) { //解压后文件已经存在
				result = true;
			}
		} finally {
			if(inZip != null) {
				inZip.close();
			}
		
			if(out != null) {
				out.close();
			}
			
		}
		return result;
	}
	
	/**
	 * Returns null for an empty name. Returns an empty string when the file is missing, and
	 * partial text if reading fails partway. readLine strips line terminators, so "a\nb" comes
	 * back as "ab".
	 */
	public static String readAreaIdsFile(Context context, String areaIdJson) {
		if(TextUtils.isEmpty(areaIdJson)) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		InputStreamReader inputStreamReader = null;
		BufferedReader bufreader = null;
		long startMillis = System.currentTimeMillis();
		try {
			File file = new File(context.getFilesDir().getPath()+File.separator+areaIdJson);
			if(file != null && file.isFile() && file.exists()) {
				inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
				bufreader = new BufferedReader(inputStreamReader);
				String line=null;
				while((line=bufreader.readLine()) != null) {
					result.append(line);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bufreader != null) {
				try {
					bufreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		long endMillis = System.currentTimeMillis();
		Log.d("devlog", "文件数据耗时："+(endMillis-startMillis)+"ms");
		return result.toString();
	}

	/**
	 * Returns null when the path is not a regular file, which includes an empty name because that
	 * resolves to the files directory itself. Otherwise it returns the decoded content with line
	 * breaks intact.
	 */
	public static String readFormFileByNio(Context context, String areaIdJson) {
		StringBuffer strBuf = null;
		FileInputStream fin = null;
		FileChannel fc = null;
		long startMillis = System.currentTimeMillis();
		File file = new File(context.getFilesDir().getPath()+File.separator+areaIdJson);
		if(file != null && file.isFile()) {
			try{
				fin = new FileInputStream(file);
				if(fin != null) {
					fc = fin.getChannel();

					if(fc != null) {
						strBuf = new StringBuffer();
						ByteBuffer buffer = ByteBuffer.allocate(1024);

						Charset charset = Charset.forName("utf-8");
						// One decoder for the whole file: a character whose bytes are split across two
						// 1024-byte chunks stays in the buffer (compact) until the next read completes it.
						CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
								.onUnmappableCharacter(CodingErrorAction.REPLACE);
						// A capacity of 1024 is enough because UTF-8 yields at most one char per
						// byte, so one 1024-byte chunk never overflows it.
						CharBuffer chars = CharBuffer.allocate(1024);

						// If a chunk ends with the first 2 bytes of a 3-byte character, decode
						// leaves them unread. compact then moves them to the front, and the next
						// read completes the character.
						while((-1 != fc.read(buffer))) {
							buffer.flip();
							decoder.decode(buffer, chars, false);
							chars.flip();
							strBuf.append(chars);
							chars.clear();
							buffer.compact();
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(fin != null) {
						fin.close();
					}
					if(fc != null) {
						fc.close();
					}
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}


		long endMillis = System.currentTimeMillis();
		Log.d("devlog", "NIO获取地址库数据时间 = "+(endMillis-startMillis));
		// null means the file was never opened; an empty string means an empty file.
		return strBuf!=null?strBuf.toString():null;
	}
}
