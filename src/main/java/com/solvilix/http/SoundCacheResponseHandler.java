/*
 * Downloads an audio response and stores it in a cache file on behalf of a wrapped
 * AsyncHttpResponseHandler. sendResponseMessage requires exactly one Content-Type header that
 * starts with the allowed prefix, reads the whole body, checks the status and length, and passes
 * the outcome on as message 0 for success or 1 for failure. handleMessage unpacks these Object[]
 * payloads. On success, onSuccess(byte[]) writes the bytes to a temporary file, renames it to the
 * cache file and gives the cache path to the wrapped handler. Failures reach the wrapped handler
 * as onFailure with an empty content string.
 */
package com.solvilix.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

class SoundCacheResponseHandler extends AsyncHttpResponseHandler {
    public SoundCacheResponseHandler(File cache, AsyncHttpResponseHandler responseHandler) {
        this.cache = cache;
        this.responseHandler = responseHandler;
    }
    File cache;
    AsyncHttpResponseHandler responseHandler;

    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what) {
            // A success payload is either [status, body] or [status, headers, body];
            // sendSuccessMessage here builds the two-element form.
            case 0:
                // Pass response data to listener
                Object[] response = (Object[]) msg.obj;
                byte[] body = null;
                Header[] headers = null;
                if (response.length == 2) {
                    body = (byte[]) response[1];
                } else if (response.length == 3) {
                    body = (byte[]) response[2];
                    headers = (Header[]) response[1];
                }
                if(body != null) {
                    this.handleSuccessMessage(((Integer) response[0]).intValue(), body);
                } else {
                    this.handleFailureMessage(((Integer) response[0]).intValue(), headers, new IllegalStateException("binary data is null"), (byte[]) response[1]);
                }
                break;
            // A failure payload is [status, headers, error, body]; a String body is turned into
            // bytes with the platform default charset.
            case 1:
                response = (Object[]) msg.obj;
                // Pass response data to listener
                if(response[3] != null && response[3] instanceof String) {
                    this.handleFailureMessage(((Integer) response[0]).intValue(), (Header[]) response[1], (Throwable) response[2], ((String)response[3]).getBytes());
                } else {
                    this.handleFailureMessage(((Integer) response[0]).intValue(), (Header[]) response[1], (Throwable) response[2], (byte[]) response[3]);
                }
                break;
            // Any other message code goes to the base class.
            default:
                super.handleMessage(msg);

        }

    }

    @Override
    protected void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        Header[] contentTypeHeaders = response.getHeaders("Content-Type");
        byte[] responseBinary = null;
        long contentLenght = -1;
        // Zero or several Content-Type headers both fail, with the HTTP status from the response.
        if(contentTypeHeaders.length != 1) {
            this.sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), (String) null);
        } else {
            Header contentTypeHeader = contentTypeHeaders[0];
            boolean foundAllowedContentType = false;
            // This is a case-sensitive prefix match: "audio/mpeg" passes, while "text/html" or
            // "Audio/mpeg" fail.
            if(contentTypeHeader.getValue() != null && contentTypeHeader.getValue().startsWith(mAllowedContentType)) {
                foundAllowedContentType = true;
            }

            if(!foundAllowedContentType) {
                this.sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), new HttpResponseException(status.getStatusCode(), "Content-Type not allowed!"), (String) null);
            } else {
                try {
                    HttpEntity original = response.getEntity();
                    HttpEntity temp = null;
                    if (original!=null) {
                        // getContentLength returns a negative value when the length is unknown,
                        // and the length check below is then skipped.
                        contentLenght = original.getContentLength();
                        // Buffering reads the whole entity into memory before it is copied to a
                        // byte array.
                        temp = new BufferedHttpEntity(original);
                        responseBinary = EntityUtils.toByteArray(temp);
                    }

                    
                } catch (IOException e) {
                    this.sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), e, (byte[]) null);
                    return;
                }

                // The checks run in order: a status of 300 or more, then a missing body, then a
                // short body. For example, a Content-Length of 1000 with 800 bytes read fails;
                // only a body that passes all three checks is sent as success.
                if(status.getStatusCode() >= 300) {
                    this.sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBinary);
                } else if (responseBinary == null) {
                    this.sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), new IllegalStateException("binary data is null"), responseBinary);
                } else if (contentLenght>0&&responseBinary.length < contentLenght) {
                    this.sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), new IllegalStateException("content length not match.content:"+contentLenght+" byte:"+responseBinary.length), responseBinary);
                } else {
                    this.sendSuccessMessage(status.getStatusCode(), responseBinary);
                }
            }
        }
        
    }




    /**
     * The data goes to a temporary file first, and the cache file is replaced only by renaming
     * that file. The wrapped handler gets status 0 and the cache file's absolute path, not the
     * HTTP status.
     */
    public void onSuccess(byte[] binaryData) {   
          
        FileOutputStream output = null;  
        try {
            // For a cache file /x/a.mp3 the temporary file is /x/a.mp3.tmp; any leftover from an
            // earlier attempt is deleted first.
            File tmpFile = new File(this.cache.getAbsolutePath()+".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            output = new FileOutputStream(tmpFile);
            output.write(binaryData);
            output.flush();
            
            tmpFile.renameTo(this.cache);
            Log.d("cache file", this.cache.getAbsolutePath());
            
            responseHandler.onSuccess(0, this.cache.getAbsolutePath());
        } catch (IOException ex) {
            responseHandler.onFailure(ex, "");
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            responseHandler.onFailure(ex, "data:" + binaryData);
            ex.printStackTrace();
        } finally {
            // A failure while closing the stream is also forwarded, even if success was already
            // reported above.
            try {
                if (output != null)
                    output.close();
            } catch (IOException ex) {
                responseHandler.onFailure(ex, "");
                ex.printStackTrace();
            }
        }
    }
    
    
    
    
    @Override
    public void onFailure(Throwable error, String content) {
        error.printStackTrace();
        responseHandler.onFailure(error, "");
    }

    public void onSuccess(int statusCode, byte[] binaryData) {
        this.onSuccess(binaryData);
    }

    /**
     * Drops the headers and body and passes on the status and error to the base class's
     * three-argument onFailure.
     */
    @Deprecated
    public void onFailure(int statusCode, Header[] headers,
            Throwable error, byte[] binaryData) {
        this.onFailure(statusCode, error, null);
    }

    /**
     * Builds the two-element payload that the length-2 branch of handleMessage expects.
     */
    protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
        this.sendMessage(this.obtainMessage(0, new Object[]{Integer.valueOf(statusCode), responseBody}));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void sendFailureMessage(int statusCode, Header[] headers, Throwable e, byte[] responseBody) {
        this.sendMessage(this.obtainMessage(1, new Object[]{Integer.valueOf(statusCode), headers, e, responseBody}));
    }

    protected void handleSuccessMessage(int statusCode, byte[] responseBody) {
        @SuppressWarnings("deprecation")
        byte[] response = responseBody;
        this.onSuccess(statusCode, response);
    }

    @SuppressWarnings("deprecation")
    protected void handleFailureMessage(int statusCode, Header[] headers, Throwable e, byte[] responseBody) {
        byte[] response = responseBody;
        this.onFailure(statusCode, headers, e, response);
    }
    
    /**
     * The Content-Type prefix that sendResponseMessage accepts.
     */
    private String mAllowedContentType = "audio/";
}
