/*
 * Wraps one FTP session: the constructor connects, logs in and switches to passive, binary mode,
 * and the other methods then download, upload, read size or modification time, probe the link or
 * create directories on that session. Each method except mkDir first checks that the client
 * exists, so after a blank host they do nothing or return their empty result. Uploads name the
 * remote file after the last segment of the given path. mkDir also changes into the new directory,
 * so later uploads land there.
 */
package com.pelbero.ftp;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.StringTokenizer;

public class FtpTransfer {
	private FtpTransfer ftpTransfer = null;
	/**
	 * Created and connected only by connectServer; it stays null when the host is blank, which the
	 * null checks throughout rely on.
	 */
	private FTPClient ftpClient;
	private String downloadPath="";
	public FtpTransfer(String host,String user,String password)throws IOException, FTPException{
		connectServer(host,user,password);
	}
	/**
	 * 取得文件
	 * @param downloadPath
	 * @param fileName
	 * @throws IOException
	 * @throws FTPException
	 */
	public void get(String downloadPath,String fileName)throws IOException, FTPException{
		if(ftpClient!=null){
			// The local target is downloadPath, the platform separator and the remote name, e.g.
			// "/tmp" and "a.txt" give "/tmp/a.txt" on Unix; the finally block closes it even if
			// the transfer fails.
			OutputStream out=new FileOutputStream(downloadPath+File.separator+fileName);
			try {
				ftpClient.get(out,fileName);
			} finally {
				out.close();
			}
		}
	}
	
	public void get(OutputStream out,String fileName) throws IOException, FTPException{
		if(ftpClient!=null){
			// The caller owns the stream; it is written here but not closed.
			ftpClient.get(out,fileName);
		}
		
	}
	/**
	 * 取得文件大小
	 * @param fileName
	 * @return
	 */
	public long getFileSize(String fileName){
		long size=0;
		if(ftpClient!=null){
			try {
				// Any read failure leaves size at 0, so 0 can also mean the size is unknown.
				size=ftpClient.size(fileName);
			} catch (IOException e) {
			} catch (FTPException e) {
			}
		}
		
		return size;
	}
	/**
	 * Gets the last modification time for the remote file,
	 * or null if it cannot be read.
	 * @param fileName
	 * @return
	 */
	public Date getFileModifyTm(String fileName){
		Date modifyTm=null;
		if(ftpClient!=null){
			try {
				modifyTm=ftpClient.modtime(fileName);
			} catch (IOException e) {
			} catch (FTPException e) {
			}
		}
		return modifyTm;
	}	
	/**
	 * 上传文件
	 * @param fileName
	 * @throws IOException
	 * @throws FTPException
	 */
	public void put(String fileName)throws IOException, FTPException{
		if(ftpClient!=null){
			// The remote name drops the directory part, so "D:\\test.txt" is stored as "test.txt"
			// in the current remote directory.
			ftpClient.put(fileName, findFileName(fileName));
		}
	}
	/**
	 * 上传一个文件流	
	 * @param srcStream
	 * @throws IOException
	 * @throws FTPException
	 */		
	public void put(InputStream srcStream, String remoteFile)throws IOException, FTPException{
		if(ftpClient!=null){
			ftpClient.put(srcStream, findFileName(remoteFile));
		}
	}	
		/**
		 * 联接ftp 服务器
		 * @param ftpHost
		 * @param ftpUser
		 * @param ftpPassword
		 * @throws IOException
		 * @throws FTPException
		 */
	private void connectServer(String ftpHost,String ftpUser,String ftpPassword)throws IOException, FTPException{
		if(ftpHost==null||ftpHost.trim().equals("")){
			return;
			}
		if(ftpClient==null){
			ftpClient= new FTPClient();
			ftpClient.setRemoteHost(ftpHost);
			ftpClient.connect();
			}
		// Passive mode is set before login so every later data transfer on this session uses it.
		ftpClient.setConnectMode(FTPConnectMode.PASV);		
		try {
			ftpClient.login(ftpUser, ftpPassword);
		} catch (FTPException e) {
			// A rejected login quits the session before the failure is rethrown to the caller.
			closeConnect();
			throw e;
		}
		ftpClient.setTimeout(3000);
		//设定传送模式为二进制
		ftpClient.setType(FTPTransferType.BINARY);
	}
	
	public void closeConnect(){
		if(ftpClient!=null){
			try {
				ftpClient.quit();
			} catch (FTPException e) {
			} catch (IOException e) {
			}
		}
	}
		/***
		 * 根据包含完整文件名的路径取得文件名
		 * @param filePath
		 * @return
		 */
		private static String findFileName(String filePath){
	        StringTokenizer tokenizor;
	        String name="";
	        // Backslash and slash both split the path, and the loop keeps the last token:
	        // "a/b\\c.txt" gives "c.txt", while an empty path or one of only separators gives "".
	        tokenizor = new StringTokenizer(filePath, "\\/");
	        if(tokenizor!=null){
		        while(tokenizor.hasMoreTokens()){
		        	name =tokenizor.nextToken();
		        }
		        return name;
	        }
	        return name;
	    }
		
    /***
     * 检测ftp服务器是否保持联接
     */
	public boolean checkConnect(){
		boolean flag=false;
		if(ftpClient!=null){
			try {
				// A directory listing serves as the probe; the flag is true only if it completes
				// without an exception.
				ftpClient.dir();
				flag=true;
			} catch (IOException e) {
			} catch (FTPException e) {
			}
		}
		return flag;
	}
    
	public void mkDir(String dirName) throws Exception{
		try {
			// A failed mkdir, such as for an existing directory, is ignored; chdir then moves into
			// it, so repeated calls nest and main makes test2 inside test1.
			ftpClient.mkdir(dirName);
		} catch (Exception e) {			
		}
		ftpClient.chdir(dirName);		
	}

/**
 * @param args [host [local file]]
 * @throws IOException
 * @throws FTPException
 */
public static void main(String[] args)throws  Exception{
	// Both arguments are optional: the first is the host, the second the local file to upload.
	String fileName=args.length>1?args[1]:"D:\\test.txt";

	FtpTransfer ftp;
	try {
		ftp = new FtpTransfer(args.length>0?args[0]:"192.168.119.225","test","test");
		ftp.mkDir("test1");
		ftp.mkDir("test2");		
		ftp.put(fileName);
	} catch (IOException e) {
		e.printStackTrace();
	} catch (FTPException e) {
		e.printStackTrace();
	}

}

}
