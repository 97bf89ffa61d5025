/*
 * Downloads a file from a URL into a directory on an AsyncTask background thread, and reports
 * percent progress and a final status code to a DownloadListener. execute takes three strings: the
 * URL, the target directory and the file name. doInBackground first asks the server for the length
 * with its own request, then streams the body in 1 KB chunks. Between chunks it checks the
 * volatile pause and cancel flags, which other threads set through pauseDownload and
 * cancelDownload. onProgressUpdate forwards only rising percentages, and onPostExecute maps the
 * returned code to exactly one listener callback.
 */
package e.room.Escape.Download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp AsyncTask确保异步下载，执行中可发布当前下载进度
 * 传入下载链接，获取文件长度，实现下载
 */

public class DownloadTask extends AsyncTask<String,Integer,Integer>
{

    /**
     * These codes are returned by doInBackground and dispatched by the switch in onPostExecute, so
     * their values must stay distinct.
     */
    public static final int TYPE_SUCCESS =0; //下载成功
    public static final  int TYPE_FAILED =1; //下载失败
    public static final int TYPE_PAUSED =2; //暂停下载
    public static final  int TYPE_CANCELED =3; //取消下载

    private DownloadListener mListener;
    /**
     * Highest percent forwarded so far. It starts at 0, so a progress of 0 is never forwarded, and
     * it is only touched on the UI thread.
     */
    private int lastProgress;
    /**
     * Both flags are volatile so that a value set from another thread is seen by the read loop at
     * its next chunk.
     */
    private volatile boolean isCanceld=false;
    private volatile boolean isPaused=false;



  //构造函数 传入DownloadListener接口
    public DownloadTask(DownloadListener mListener)
    {
        this.mListener=mListener;
    }
    /*
     这个方法中的所有代码都该在子线程中进行
     用于在后台执行具体的下载逻辑
     将下载的状态通过返回值的方式返回*/
    @Override
    protected Integer doInBackground(String...params)
    {
        InputStream is=null;
        FileOutputStream os=null;
        File file=null;
        try {
            // Stays 0 in this method, so writing starts at byte 0 and the progress sum adds
            // nothing to total.
            long downloadLength=0; //记录已下载文件长度

            // params must hold at least three entries.
            String downloadUrl=params[0]; //下载url地址
            String downloadPath=params[1];
            String downloadFileName= params[2];  //下载文件名称解析
            // file first names the directory. It is reassigned to the output file before any byte
            // is written, and that output file is what the cancel cleanup in finally deletes.
            file=new File(downloadPath); //新建文件目录，获得文件路径

            //判断目录是否存在
            if(!file.exists())
            {
                //不存在则创建
                file.mkdirs();
            }

            // getContentLength returns 0 for a non-success response, and that case is reported as
            // TYPE_FAILED here.
            long contentLength=getContentLength(downloadUrl); //获取文件长度的方法

            //如果文件长度为0 那么则无法执行下载
            if(contentLength==0)
            {
                return TYPE_FAILED;
            }
           else if(contentLength==downloadLength)
            {
                //如果文件已下载完毕（文件长度等于已下载文件长度）则无法执行下载
                return  TYPE_SUCCESS;
            }
           else //执行下载逻辑
            {
                // A new client is built per download, with a 10 s connect timeout, a 600 s read
                // timeout and HTTP/1.1 only.
                OkHttpClient client=new
                        OkHttpClient.Builder()
                        .connectTimeout(10,TimeUnit.SECONDS)
                        .readTimeout(600,TimeUnit.SECONDS)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .build();
                Request request=new Request.Builder()
                        .url(downloadUrl)
                        .build();
                Response response=client.newCall(request).execute();

                // On a non-success status the response is closed below, and control falls through
                // to the final TYPE_FAILED.
                if(response!=null && response.isSuccessful()){
                    //根据下载目录以及文件名 创建File文件类,并初始化io流操作
                    file=new File(downloadPath+"/"+downloadFileName);
                    // append is false, so an existing file with this name is overwritten from its
                    // start.
                    os=new FileOutputStream(file,false);
                    is=response.body().byteStream();
                    byte[] b=new byte[1024];
                    int total=0;
                    int len;

                    while((len=is.read(b))!=-1)
                    {
                        // Returning from inside the loop still runs finally, which closes both
                        // streams. Only the cancel path also deletes the partial file.
                        if(isCanceld)
                        {
                            return TYPE_CANCELED;
                        }
                        else if(isPaused)
                        {
                            return TYPE_PAUSED;
                        }
                        else
                        {
                            total+=len;
                            os.write(b,0,len);

                            //计算已下载百分比
                            int progress= (int)((total+ downloadLength)*100/ contentLength);
                            // publishProgress hands the value to onProgressUpdate on the UI
                            // thread.
                            publishProgress(progress); //将progress传入onprogressUpdate()
                        }
                    }
                    os.flush();
                    response.body().close();
                    return TYPE_SUCCESS;
                }
                response.close();
            }
        } catch (IOException e)
        {
            // An IOException from either request or from the stream ends here, and the method then
            // returns TYPE_FAILED after finally.
            e.printStackTrace();
        } finally
        {
            try
            {
                if(is!=null){
                    is.close();
                }if(os!=null){
                    os.close();
                }
                //将文件删除
                if(isCanceld
                        &&file!=null){
                    file.delete();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Reached after a caught IOException or a non-success response.
        return TYPE_FAILED;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        int progress=values[0];
        // Many 1 KB chunks map to the same integer percent, so this check calls the listener at
        // most once per new value.
        if(progress>lastProgress)
        {
            mListener.onProgress(progress);
            lastProgress=progress;
        }
    }

    //处理doInBackground()返回的下载状态
    @Override
    protected void onPostExecute(Integer status)
    {
      switch (status){
          case TYPE_SUCCESS:
              mListener.onSuccess();
              break;
          case TYPE_FAILED:
              mListener.onFailed();
              break;
          case TYPE_PAUSED:
              mListener.onPause();
              break;
          case TYPE_CANCELED:
              mListener.onCanceld();
              break;
          default:
              break;
      }
        super.onPostExecute(status);
    }
  //方法 暂停下载
    public void pauseDownload()
    {
       // The flag takes effect only inside the read loop, after the next chunk has been read, and
       // nothing in this class resets it.
       isPaused=true;
    }
   //方法 取消下载
    public void  cancelDownload()
    {
        isCanceld=true;
    }
    //方法获取网络文件长度
    private long getContentLength(String downloadUrl) throws IOException {
        // Uses a client with default settings. A non-success response yields 0, which
        // doInBackground treats as failure.
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder()
                .url(downloadUrl)
                .build();
        Response response=client.newCall(request).execute();
                if(response!=null && response.isSuccessful())
                {
                    long contentLength=response.body().contentLength();
                    response.close();
                    return contentLength;
                }
                response.close();
                return  0;

    }
}
