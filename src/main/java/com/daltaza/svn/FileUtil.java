/*
 * Static helpers that copy a file byte for byte, create a missing directory tree, and write a
 * string to a file as UTF-8. writeFile calls createFolder with checkPath true first, so the parent
 * directory exists before the output stream opens. IOExceptions are printed rather than thrown;
 * only copyFile reports the outcome, through its return value.
 */
package com.daltaza.svn;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件工具
 *
 */
public class FileUtil {
	
	public static boolean copyFile(String sourcePath,String targetPath){
		File source=new File(sourcePath);
		if(!source.exists()){
			return false;
		}
		File target=new File(targetPath);
		int len = -1;
		final int BUFFER = 1024 * 4;
		byte[] buffer = new byte[BUFFER];
		try (FileInputStream fIn = new FileInputStream(source);
				FileOutputStream fOut = new FileOutputStream(target)) {
			// Each pass reads up to 4096 bytes and writes only the len bytes actually read; read
			// returns -1 at end of stream, which ends the loop.
			while ((len = fIn.read(buffer)) != -1) {
				fOut.write(buffer, 0, len);
			}

			fOut.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void createFolder(String path,boolean checkPath){
		
		if(checkPath){
			// Cuts the path at its last File.separator to keep only the parent directory. A path
			// with no separator makes lastIndexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			path=path.substring(0,path.lastIndexOf(File.separator));
		}
		File f=new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
	}
	
	/**
	 * 向文件中写入内容
	 * @param filePath 文件路径
	 * @param content 文件内容
	 */
	public static void writeFile(String filePath, String content){

		try{
			
			createFolder(filePath, true);			
			try(Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "utf-8"))){
				out.write(content);
			}
			
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
