/*
 * Writes a playlist text to index.m3u8 inside a folder and, when a key address is given, downloads
 * that key with OkHttp and saves it as key.key beside it. All the work starts from the
 * constructor: the folder is created on the caller's thread, then a new background thread does the
 * file and network steps. The constructor therefore returns before either file exists, and
 * failures are only printed, never passed back.
 */
package com.sx.downlib.m3u8down;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CreatM3u8List {

    public CreatM3u8List (final File saveFilePath, final String m3u8data, final String keyUrl){
        try {
            if(!saveFilePath.exists()){
                saveFilePath.mkdirs();
            }

            // The disk writes and the blocking execute call run on this thread, so the caller does
            // not wait on them.
            Thread t=new Thread(){
                @Override
                public void run() {
                    try{
                        File file=new File(saveFilePath+File.separator+"index.m3u8");
                        // Any earlier index.m3u8 is deleted first, so the folder ends up holding
                        // only the new playlist text.
                        if(file.exists()){
                            file.delete();
                        }
                        try (FileOutputStream out=new FileOutputStream(file)) {
                            out.write(m3u8data.getBytes());
                            out.flush();
                        }

                        // With a null keyUrl only the playlist is written.
                        if(keyUrl!=null){
                            OkHttpClient client = new OkHttpClient();
                            Request request= new Request.Builder()
                                    .url(keyUrl)
                                    .build();

                            try (Response res= client.newCall(request).execute()) {
                                // On a non-success status no key file is created and nothing is
                                // reported.
                                if (res.isSuccessful()) {
                                    file=new File(saveFilePath+File.separator+"key.key");
                                    // the key is binary, write the raw bytes
                                    try (FileOutputStream out=new FileOutputStream(file)) {
                                        out.write(res.body().bytes());
                                        out.flush();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        } catch (Exception e) {
        }
    }
}
