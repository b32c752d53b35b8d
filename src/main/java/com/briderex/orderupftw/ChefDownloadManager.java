/*
 * Moves game data and per-user save files between the directory given to the constructor and two
 * S3 buckets, using one S3 client built with fixed timeouts. Each download is written to a
 * temporary file of one shared name in that directory, and that file is then renamed over the
 * target. The download, check, extract and upload methods first read pathLength; a value of 0
 * makes them return their failure value without doing anything. Most methods catch exceptions and
 * report failure through a returned flag or DownloadResult instead of throwing.
 */
package com.briderex.orderupftw;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ChefDownloadManager {
	
	private static final String accessKey = "YOUR_AWS_ACCESS_KEY";
	private static final String secretKey = "YOUR_AWS_SECRET_KEY";
	private static final String downloadBucket = "ftwdata_freemium";
	private static final String saveBucket = "ftw_freemium_gamesaves";
	private static final String tempFilename = "file.tmp";
	private static final String saveFilename = "Restore00.bin";
	private static final String backupFilename = "Backup00.bin";	
	private static final String chefMiscPropertiesFile = "chefmisc.properties";
	private static final String chefMiscCachedPropertiesFile = "chefmisc_cached.properties";
	
	private BasicAWSCredentials credentials;
	private AmazonS3Client s3client; 
	/**
	 * Directory that every local file used by this class is resolved against.
	 */
	private String dataPath;
	/**
	 * When this is 0, the transfer methods return their failure value at once; any other value
	 * lets them run.
	 */
	private int pathLength;	

	private static final int BUFFER_SIZE = 2048;
	/**
	 * The client takes these timeouts in milliseconds.
	 */
	private static final int connection_timeout = 7000;
	private static final int socket_timeout = 7000;
	
    
    ChefDownloadManager(String dataDir)
    {
		ClientConfiguration config = new ClientConfiguration().withConnectionTimeout(connection_timeout).withSocketTimeout(socket_timeout);
		credentials = new BasicAWSCredentials(accessKey, secretKey);
		s3client = new AmazonS3Client(credentials,config);
		// A system property, when set, replaces the client's default endpoint. It is read a second
		// time to get its value.
		if (System.getProperty("orderup.s3.endpoint") != null)
			s3client.setEndpoint(System.getProperty("orderup.s3.endpoint"));
		
		dataPath = dataDir;
		// Starts non-zero, so every transfer method is enabled until setPathLength changes it.
		pathLength = 1;		
		
    }
    
    /**
     * Both flags start false. mDownloaded becomes true only after the object has been fetched and
     * renamed into place. mFileWasOlder is set only by DownloadSaveFile when it keeps the local
     * copy.
     */
    class DownloadResult
    {
    	boolean mDownloaded;
    	boolean mFileWasOlder;
    }
    
    /**
     * Returns the MD5 of the string's default-charset bytes as lowercase hex, two digits per byte
     * with the high nibble first. It returns null if the algorithm is unavailable.
     */
    private String md5( String in)
    {
	    MessageDigest digest;
	    try {
	        digest = java.security.MessageDigest.getInstance("MD5");
	        digest.reset();
	        digest.update(in.getBytes());
	        byte[] a = digest.digest();
	        int len = a.length;
	        StringBuilder sb = new StringBuilder(len << 1);
	        for (int i = 0; i < len; i++) {
	            // Masking with 0xf0 before the shift drops the sign bits of the byte, so byte 0xab
	            // gives 10 ('a') here and then 11 ('b') on the next line.
	            sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
	            sb.append(Character.forDigit(a[i] & 0x0f, 16));
	        }
	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	 	return null;
    }  
    
	/**
	 * Fetches the object "adr/<name>" from the download bucket into dataPath/<name>. Its metadata
	 * is requested first, so an error there ends the call before any local file is touched.
	 */
	public DownloadResult DownloadFile(String name)
	{
		DownloadResult result = new DownloadResult();
		result.mDownloaded = false;
		result.mFileWasOlder = false;		

		if (pathLength == 0)
		{
			return result;
		}

		try
		{
			String final_path = "adr/"+name;			
			
			// get server file modified time
			ObjectMetadata dlMetaData = s3client.getObjectMetadata(downloadBucket, final_path);			
			Date serverModifiedDate = dlMetaData.getLastModified();			
			
			// download temp file
			File WadFile = new File(dataPath, name);
			File file = new File(dataPath, tempFilename);  
			GetObjectRequest getobjrequest = new GetObjectRequest(downloadBucket, final_path);
			// The whole object lands in the temporary file first. The old file is deleted only
			// after that, so a failed download leaves the previous copy in place.
			s3client.getObject(getobjrequest, file);
			
			if ( WadFile.exists() )
				WadFile.delete();
			file.renameTo(WadFile);
			result.mDownloaded = true;
		}
		catch( AmazonClientException e )
		{
			System.out.println("DownloadFile failed " + e );
		}
		catch( Exception e )
		{
			System.out.println("DownloadFile exception " + e );
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Does the same as DownloadFile without the metadata request and reports the outcome as a
	 * boolean.
	 */
	public boolean DownloadPackage(String name)
	{
		if (pathLength == 0)
		{
			return false;
		}

		try
		{
			String final_path = "adr/"+name;			
			
			// download temp file
			GetObjectRequest getobjrequest = new GetObjectRequest(downloadBucket, final_path);
			File file = new File(dataPath, tempFilename);  
			s3client.getObject(getobjrequest, file);
			
			File WadFile = new File(dataPath, name);
			if ( WadFile != null && WadFile.exists() )
			{
				WadFile.delete();
			}
			file.renameTo(WadFile);
			return true;
		}
		catch( AmazonClientException e )
		{
			System.out.println("DownloadFile failed " + e );
		}
		catch( Exception e )
		{
			System.out.println("DownloadFile exception " + e );
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Returns true when dataPath/name can be opened for reading. The stream is closed straight
	 * away.
	 */
	public boolean CheckPackageDownloaded(String name, String hash)
	{
		if (pathLength == 0)
		{
			return false;
		}

		try
		{
			File p = new File(dataPath, name);
		    InputStream is = new FileInputStream(p);
		    
		    is.close();
		    return true;
		}
		catch( Exception e )
		{
			System.out.println("ChefDownloadManager exception " + e );
			e.printStackTrace();
		}

		return false;
	}	

	/**
	 * Writes each zip entry to dataPath/<entry name>, overwriting any file of that name. It
	 * returns true only if every entry copies without an exception. A failure part way through
	 * leaves the entries already written on disk.
	 */
	public boolean ExtractPackage( String name, int full_size)
	{
		if ( pathLength == 0 )
		{
			return false;
		}
		
		try
		{
			File p = new File(dataPath, name);
		    FileInputStream fi = new FileInputStream(p);
		    // Both streams are closed on every path, an error part way through included
		    try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fi)))
		    {
		    ZipEntry ze;
		    int count;
		    byte data[] = new byte[BUFFER_SIZE];
		    while ( (ze = zis.getNextEntry()) != null) 
		    {
		    	System.out.println("Extracting: " + ze);
		    	
	    		File extract_file = new File(dataPath, ze.getName());
	    		FileOutputStream fout = new FileOutputStream(extract_file);
	    		try (BufferedOutputStream dest = new BufferedOutputStream(fout, BUFFER_SIZE))
	    		{
			    // Here read returns -1 at the end of the current entry, not of the archive, so
			    // this loop copies one entry and the outer loop then moves to the next.
			    while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1) 
			    {
			    	dest.write(data, 0, count);
			    }
			   
			    dest.flush();
	    		}
		    }
		    }
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Chooses between the server and local copies of <username>.bin by modification time. The
	 * server copy is downloaded over the local one unless the server copy is older than the
	 * adjusted local time.
	 */
	public DownloadResult DownloadSaveFile(String username)
	{
		DownloadResult result = new DownloadResult();
		result.mDownloaded = false;
		result.mFileWasOlder = false;

		if (pathLength == 0)
		{
			return result;
		}

		try
		{
			String temp_filename = username +".bin";
			
			ObjectMetadata dlMetaData = s3client.getObjectMetadata(saveBucket, temp_filename);			
			// get server file date
			Date serverFileDate =  dlMetaData.getLastModified();
											
			// get local file modified time
			File saveFile = new File(dataPath,temp_filename);
			// If there is no local save, File.lastModified returns 0. The local date is then close
			// to the epoch, so the server copy wins.
			long localModifiedTime = saveFile.lastModified();
			
			// correct local time by the server time diff
			System.out.println("Load Save Game : " + username);
			System.out.println("localModifiedDate = " + localModifiedTime);
			int timeDiff = OrderUpJNILib.getServerEpochTimeDiff();
			System.out.println("timeDiff = " + timeDiff);
			// The value from OrderUpJNILib is added as-is to the millisecond timestamp.
			// Subtracting 20000 ms then makes the local copy count as older by that margin. For
			// example, local 1,000,000 with diff 500 becomes 1,000,500 and then 980,500; a server
			// date of 990,000 is not before that, so the server copy is downloaded.
			localModifiedTime += timeDiff;
			System.out.println("Corrected localModifiedDate = " + localModifiedTime);
			localModifiedTime = localModifiedTime - 20000;
			System.out.println("Adjusted localModifiedDate = " + localModifiedTime);
			Date localModifiedDate = new Date(localModifiedTime);
			System.out.println("Server file date = " + serverFileDate.getTime());
			
			// check to see if server file is older than the adjusted local file time
			if (serverFileDate.before(localModifiedDate))
			{
				System.out.println("Server file is older. Using local save file.");
				result.mFileWasOlder = true;
			}
			else
			{
				System.out.println("Server file is newer. Using server file.");
				// get server file
				File file = new File(dataPath, tempFilename);
				GetObjectRequest getSaveobjrequest = new GetObjectRequest(saveBucket, temp_filename);
				s3client.getObject(getSaveobjrequest,file);
				
				File WadFile = new File(dataPath, temp_filename);
				if ( WadFile != null && WadFile.exists() )
				{
					WadFile.delete();
				}
				file.renameTo(WadFile);
				
				result.mDownloaded = true;
			}
		}
		catch( AmazonClientException e )
		{
			System.out.println("DownloadSaveFile failed " + e );
		}
		catch( Exception e )
		{
			System.out.println("DownloadSaveFile exception " + e );
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Deletes any old backup, renames the local save to the backup name and uploads that backup
	 * under the key <username>.bin. The existence checks only log.
	 */
	public boolean UploadSaveFile(String username )
	{
		if ( pathLength == 0 )
		{
			return false;
		}
	
		try
		{
			//delete any current Backup File
			File backupFile = new File(dataPath, backupFilename);
			if ( backupFile.exists() )
			{
				backupFile.delete();
			}
				
			//rename local save file to Backup name
			String temp_filename = username + ".bin";
			File localFile = new File(dataPath,temp_filename);
			
			if ( localFile.exists() )
			{
				System.out.println("Save File Exists : " + localFile.getPath());
			}
			else
			{
				System.out.println("Save File DOESN'T Exist : " + localFile.getPath());
			}
			backupFile = new File(dataPath, backupFilename);
			
			// After this rename the local save exists only under the backup name, and the upload
			// reads from that file.
			localFile.renameTo(backupFile);
			
			if ( backupFile.exists() )
			{
				System.out.println("File Exists : " + backupFile.getPath());
			}
			else
			{
				System.out.println("File DOESN'T Exist : " + backupFile.getPath());
			}
			
			// make put request to upload local save file to server
			s3client.putObject(saveBucket, temp_filename,backupFile);
			
			return true;
		}
		catch( AmazonClientException e )
		{
			System.out.println("UploadSaveFile failed " + e );
		}
		catch( Exception e )
		{
			System.out.println("UploadSaveFile exception " + e );
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Touches only the local file. It returns true whether or not a file existed.
	 */
	public boolean DeleteSaveFile(String username)
	{
		try
		{
			// get local save path
			String temp_filename = username +".bin";
			File saveFile = new File(dataPath,temp_filename);
			if ( saveFile.exists() )
			{
				saveFile.delete();
			}
			
			return true;
		}
		catch( AmazonClientException e )
		{
			System.out.println("DeleteSaveFile failed " + e );
		}
		catch( Exception e )
		{
			System.out.println("DeleteSaveFile exception " + e );
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns -1 when no local save exists. Otherwise it returns the result of Date.compareTo
	 * against the given date, so -1 means either "missing" or "older".
	 */
	public int CompareSaveFileToModifiedDate(String username, Date date)
	{
		int compare_result = -1;
		
		// get local save path
		String temp_filename = username +".bin";
		File saveFile = new File(dataPath,temp_filename);
		if ( saveFile.exists() )
		{
			long lastModified = saveFile.lastModified();
			Date localLastModified = new Date( lastModified);
			compare_result = localLastModified.compareTo(date);
		}
		return compare_result;
	}
	
    /**
     * A plain, case-sensitive suffix match: an ext of "bin" also accepts "cabin".
     */
    public class GenericExtFilter implements FilenameFilter {
    	 
    	  private String ext;
    	 
    	  public GenericExtFilter(String ext) {
    	    this.ext = ext;
    	  }
    	 
    	  public boolean accept(File dir, String name) {
    	    return (name.endsWith(ext));
    	  }
    	}

	/**
	 * Deletes files in dataPath that end in ext and were last modified before now minus days_old
	 * days. For example, days_old 2 puts the cutoff 172,800,000 ms before the current time, which
	 * is read again for each file.
	 */
	public void RemoveFilesWithExtOlderThan ( String ext, int days_old)
	{
    	GenericExtFilter filter = new GenericExtFilter(ext);
     
    	File dir = new File(dataPath);
     
    	if (!dir.isDirectory()) 
    	{
	      System.out.println("Directory does not exists : " + dataPath);
    	} 
    	else 
    	{
    		String[] list = dir.list(filter);
			if (list.length == 0) 
			{
				System.out.println("no files end with : " + ext);
			}
			else
			{
    		    // for each file log a message.
			    for (String file : list)
			    {
					String temp = new StringBuffer(dataPath)
							.append(File.separator).append(file).toString();
					System.out.println("file : " + temp);
					File saveFile = new File(temp);
					long lastModified = saveFile.lastModified();
					Date cur_date = new Date();
					long cur_time = cur_date.getTime();
					long cutoff_time = cur_time - 86400000L * days_old;
					if (cutoff_time > lastModified)
					{
						saveFile.delete();
					}
			    }
			}
    	}
	}

	/**
	 * Setting this to 0 turns off the transfer methods; any other value turns them back on.
	 */
	public void setPathLength(int pathLength)
	{
		this.pathLength = pathLength;
	}

}
