package com.zalvivan.corelibrary.http;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Provides persistent storage solution for the responses of HTTP requests.
 */
public class HttpPersistence
{
    /// <summary>
    /// Callback interface for HttpPersistence.
    /// </summary>
    public static abstract class OnDownLoadProgressListener
    {
        /// <summary>
        /// The callback. Will be called every progress step.
        /// </summary>
        /// <param name="currentSizeBytes">The total number of bytes currently retrieved from the server.</param>
        /// <param name="totalSizeBytes">The total number of bytes available at the server.</param>
        public abstract void onDownLoadProgress(long currentSizeBytes, long totalSizeBytes);

        /**
         * Called only after the temp file has been renamed to its final name, never after a cancel
         * or an exception.
         */
        public void onFinished()
        {

        };

        /**
         * Called when cancel() returned true, after the temp file is handled; not called when
         * persisting fails with an exception.
         */
        public void onCancelled()
        {

        };

        /// <summary>
        /// This function is evaluated at the beginning of download operation.
        /// Returning 0 will cause the onDownLoadProgress method to be called every block. If you don't want to know about every
        /// download progress you should increase this value.
        /// </summary>
        /// <returns>The number of bytes you want to increase the download position with at each progress callback.</returns>
        public int getListenerCallbackSizeLimitInBytes()
        {
            // Default step between progress callbacks; persist uses 1% of the total instead when
            // that is smaller.
            return 104858;
        }

        /// <summary>
        /// Indicates whether the persistance operation shall be cancelled.
        /// </summary>
        /// <returns></returns>
        public boolean cancel()
        {
            // Polled once before the first read and then only right after each progress callback,
            // so cancellation takes effect at step granularity.
            return false;
        }
    };

    /**
     Constructor. Creates a new instance.
     */
    public HttpPersistence(Context context)
    {
        // The path must end with "/" because file names are appended to it directly.
        mPersistanceLocation = Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName()+"/files/" + HttpPersistence.FOLDER_NAME + "/";
    }

    private String mPersistanceLocation;
    private static final String FOLDER_NAME = "HttpPersistance";
    /**
     * Longer encoded names keep only their last 127 characters, so URIs with the same encoded tail
     * share one file.
     */
    private static final int MAX_FILENAME_LENGTH = 127;
    /**
     * deleteAllTempData recognises temp files only by this prefix.
     */
    private static final String TEMP_FILE_PREFIX = "tmp_";

    /**
     * The read buffer is allocated at each persist call, so a change applies to the next call.
     */
    private int mBufferSizeInBytes = 8192;
    /**
     * When false, the temp file is removed on cancel or IOException; when true, it stays for a
     * later resume via addRangeHeader and persist(..., true).
     */
    private boolean mKeepTempFileOnInterrupt;
    private OnDownLoadProgressListener mOnDownLoadProgressListener;

    public void setBufferSize(int bufferSizeInBytes)
    {
        mBufferSizeInBytes = bufferSizeInBytes;
    }

    public void setOnDownLoadProgressListener(OnDownLoadProgressListener onDownLoadProgressListener)
    {
        mOnDownLoadProgressListener = onDownLoadProgressListener;
    }

    public void setKeepTempFileOnInterrupt(boolean keep)
    {
        mKeepTempFileOnInterrupt = keep;
    }

    /**     
     Deletes the stored response from the device for the given {@link HttpRequest}.
     * @param req The HttpRequest to persist and the response of which shall be deleted.
     */
    public void deleteResponse(HttpRequest req)
    {
        // Removes both the finished file and any partial temp file for the request.
        File destination = getPersisted(req);
        if (destination != null)
        {
            destination.delete();
        }

        // delete the connected temp file if any
        File tmpdestination = getTempPersisted(req);
        if (tmpdestination != null)
        {
            tmpdestination.delete();
        }
    }

    /**
     Deletes the temporal data.
     * @param req
     */
    public void deleteTempData(HttpRequest req)
    {
        File tmpdestination = getTempPersisted(req);
        if (tmpdestination != null)
        {
            tmpdestination.delete();
        }
    }

    /**
     Deletes all temporal data.
     */
    public void deleteAllTempData()
    {

        File dir = new File(getPersistanceLocation());

        if (dir.exists() && dir.isDirectory())
        {
            String[] children = dir.list();
            File child;
            for (int i = 0; i < children.length; i++)
            {
                child = new File(dir, children[i]);
                // Subdirectories and files without the prefix are left in place.
                if (child.isFile() && children[i].startsWith(HttpPersistence.TEMP_FILE_PREFIX))
                {
                    child.delete();
                }
            }
        }
    }

    /**
     Deletes all persisted files.
     */
    public void deleteAllPersistanceData()
    {
        File dir = new File(getPersistanceLocation());

        if (dir.exists() && dir.isDirectory())
        {
            String[] children = dir.list();
            File child;
            for (int i = 0; i < children.length; i++)
            {
                child = new File(dir, children[i]);
                // Temp files are plain files too, so they are removed as well.
                if (child.isFile())
                {
                    child.delete();
                }
            }
        }
    }

    /**
     If a temp file assigned to the request exists then the number of bytes in the file will be added as
     a byte range header to the request.
     * @param req The HttpRequest to add the range header to.
     * @return The number of bytes the temp file has.
     */
    public long addRangeHeader(HttpRequest req)
    {
        long length = 0;
        File source = getTempPersisted(req);
        if (source != null)
        {
            length = source.length();
            if (length > 0)
            {
                // Open-ended range from the first missing byte: a 5000-byte temp file gives
                // "bytes=5000-".
                req.addHeader("Range", "bytes=" + length + "-");
            }
        }
        return length;
    }


    /**
     Checkes if the response for the {@link HttpRequest} was interrupted and so only partial content
     was retrieved from the server.
     * @param response The HttpResponse to check for partial content.
     * @return Return true when partial content retrieved, otherwise false.
     */
    public boolean isPartialContent(HttpResponse response)
    {
        // Partial content means the server honoured the Range header, so the body continues the temp
        // file and should be appended.
        return (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT);
    }

    public File persist(HttpRequest request, HttpResponse response) throws Exception
    {
        // Without appending, any existing temp file is discarded and the download starts from
        // zero.
        return persist(request, response, false);
    }

    /** Persists the {@link HttpResponse} to the device for the given {@link HttpRequest}
     * @param request the request record the response will be stored to.
     * @param response the response that will be saved to the device.
     * @param appendToTempFile when true and there is temp data on the device for this request, then it will not be deleted and only appended to; useful when resuming interrupted downloads.
     * @return the {@link File} the response assigned to.
     * @throws IOException occures when the persistence provider cannot open files for writing
     */
    public File persist(HttpRequest request, HttpResponse response, boolean appendToTempFile) throws IOException
    {
        File destination = fileLocationFromRequest(request);
        final File tempdestination = tempFileLocationFromRequest(request);

        try
        {

            // Ensures the parent directories exist.
            tempdestination.mkdirs();


            /* remove the directory created above, or an old temp file when not appending */
            if (tempdestination.isDirectory() || (tempdestination.exists() && !appendToTempFile))
            {
                // When appending to an existing temp file, the path is already a file, mkdirs
                // creates nothing and the file is kept.
                tempdestination.delete();
            }

            /* when appending, the download continues from the length of the existing temp file */
            long prevLength = tempdestination.length();
            // File.length() is 0 when no temp file exists, so a fresh download starts at 0.
            long totalLength = 0;
            int listenerLimitSize = 0;
            long currLength = prevLength;

            InputStream is;
            BufferedInputStream reader;
            BufferedOutputStream writer;

            /* Set when the listener requests cancellation. */
            boolean cancelled = false;
            HttpEntity entity = response.getEntity();

            totalLength = entity.getContentLength();

            // A negative length means unknown and is passed to the listener unchanged; otherwise
            // the remaining bytes are added to what is on disk: 5000 + 3000 = 8000.
            if (totalLength > 0)
            {
                totalLength = totalLength + prevLength;
            }

            if (mOnDownLoadProgressListener != null)
            {
                if (totalLength > 0)
                {
                    // Callbacks fire at least every 1% of the total: for 2,000,000 bytes the step
                    // is min(104858, 20000) = 20000.
                    listenerLimitSize = Math.min(mOnDownLoadProgressListener.getListenerCallbackSizeLimitInBytes(), (int) (totalLength / 100.0));
                }
                else
                {
                    listenerLimitSize = mOnDownLoadProgressListener.getListenerCallbackSizeLimitInBytes();
                }

                // Reports the resumed position before any byte is read.
                mOnDownLoadProgressListener.onDownLoadProgress(currLength, totalLength);
            }

            try
            {
                is = entity.getContent();
            }
            catch (IOException e)
            {
                throw new IOException(e.getMessage());
            }

            reader = new BufferedInputStream(is);

            try
            {
                // Always opens in append mode; for a fresh download the old temp file was deleted
                // above, so this starts an empty file.
                writer = new BufferedOutputStream(new FileOutputStream(tempdestination, true));
            }
            catch (FileNotFoundException e)
            {
                throw new IOException(e.getMessage());
            }

            // Position of the last progress callback; the next one fires only after more than
            // listenerLimitSize further bytes.
            long listenerCurrentSize = currLength;

            byte[] buf = new byte[mBufferSizeInBytes];
            int numberOfBytesRead = 0;



            if (mOnDownLoadProgressListener != null)
            {
                cancelled = mOnDownLoadProgressListener.cancel();
            }

            while (numberOfBytesRead != -1 && !cancelled)
            {

                try
                {
                    numberOfBytesRead = reader.read(buf);
                }
                catch (IOException e)
                {
                    throw new IOException(e.getMessage());
                }

                if (numberOfBytesRead != -1)
                {

                    try
                    {
                        writer.write(buf, 0, numberOfBytesRead);
                    }
                    catch (IOException e)
                    {
                        throw new IOException(e.getMessage());
                    }

                    if (mOnDownLoadProgressListener != null)
                    {
                        currLength += numberOfBytesRead;

                        // With a step of 0, every non-empty read triggers a callback.
                        if ((listenerCurrentSize + listenerLimitSize) < currLength)
                        {
                            listenerCurrentSize = currLength;
                            mOnDownLoadProgressListener.onDownLoadProgress(currLength, totalLength);
                            cancelled = mOnDownLoadProgressListener.cancel();
                        }
                    }
                }
            }

            try
            {
                // Closing flushes the buffered bytes, which must be on disk before the rename
                // below.
                writer.close();
            }
            catch (IOException e)
            {
                throw new IOException(e.getMessage());
            }

            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                throw new IOException(e.getMessage());
            }

            if (!cancelled)
            {
                if (mOnDownLoadProgressListener != null)
                {
                    // The last chunk may not have crossed a step, so the final count is always
                    // reported once more.
                    mOnDownLoadProgressListener.onDownLoadProgress(currLength, totalLength);
                }

                /* Renaming persistance temp file to real filename */
                if (!tempdestination.renameTo(destination))
                {
                    // Thrown inside the try, so the catch below also cleans up the temp file.
                    throw new IOException("Failed to rename file in HttpPersistance.persists");
                }

                if (mOnDownLoadProgressListener != null)
                {
                    mOnDownLoadProgressListener.onFinished();
                }

                Log.d("ShopLoyal", HttpPersistence.class.getName() + ": response for request " + request.getURI().toString() + " persisted sucessfully in file " + destination.toString());
            }
            else
            {
                 // The method still returns destination, which may not exist; onCancelled is how
                 // the caller learns of the cancel.
                 Log.d("Shoployal", HttpPersistence.class.getName() + ": persisting response cancelled for request " + request.getURI().toString() + " in file " + destination.toString());
                if (!mKeepTempFileOnInterrupt)
                {
                    tempdestination.delete();
                    Log.d("Shoployal", HttpPersistence.class.getName() + ": temp file deleted");
                }

                if (mOnDownLoadProgressListener != null)
                {
                    mOnDownLoadProgressListener.onCancelled();
                }

            }

            return destination;
        }
        catch (IOException e)
        {
            Log.d( "Shoployal",
            		HttpPersistence.class.getName() + ": persisting response interrupted due to an exception for request " + request.getURI().toString() + " in file " + destination.toString(),
                    e);

            if (!mKeepTempFileOnInterrupt)
            {
                tempdestination.delete();
                Log.d("Shoployal", HttpPersistence.class.getName() + ": temp file deleted");
            }
            // The exception is rethrown after cleanup, so callers still see the failure.
            throw e;
        }

    }



    /**
     Returns the {@link File} object assigned to the provided {@link HttpRequest}.
     * @param req
     * @return The File that contains the stored content of the response for the given request or null if no response was persisted for request.
     */
    public File getPersisted(HttpRequest req)
    {
        File file = fileLocationFromRequest(req);
        if (!file.exists())
        {
            // Null means no complete response is stored for this request.
            file = null;
        }
        return file;
    }

    /**
     Returns the temp {@link File} object assigned to the provided {@link HttpRequest} for streaming downloads that were not finished.
     * @param req
     * @return The temp File that contains the stored content of the response for the given request or null if no temp response was persisted for request.
     */
    public File getTempPersisted(HttpRequest req)
    {
        File file = tempFileLocationFromRequest(req);
        if (!file.exists())
        {
            file = null;
        }
        return file;
    }

    public void setPersistanceLocation(String loc)
    {
        if (!loc.endsWith("/"))
        {
            loc = loc + "/";
        }
        // "/sdcard/x" becomes "/sdcard/x/HttpPersistance/"; files stored under the previous
        // location are no longer found.
        loc = loc + HttpPersistence.FOLDER_NAME + "/";

        mPersistanceLocation = loc;
    }

    private File fileLocationFromRequest(HttpRequest request)
    {
        // Encoding turns "/" and ":" into %2F and %3A, so the whole URI becomes one file name in
        // the persistence folder.
        String filename = URLEncoder.encode(request.getURI().toString());
        // Keeps the end of the name: a 200-character name keeps characters 73 to 199.
        filename = filename.substring(Math.max(0, filename.length() - MAX_FILENAME_LENGTH), filename.length());
        return new File(mPersistanceLocation + filename);
    }

    private File tempFileLocationFromRequest(HttpRequest request)
    {
        // The prefix is put before the truncated name, so a long URI keeps it and the temp file
        // never takes the final file's name.
        String filename = URLEncoder.encode(request.getURI().toString());
        filename = HttpPersistence.TEMP_FILE_PREFIX + filename.substring(Math.max(0, filename.length() - MAX_FILENAME_LENGTH), filename.length());
        return new File(mPersistanceLocation + filename);
    }

    public String getPersistanceLocation()
    {
        return mPersistanceLocation;
    }
}
