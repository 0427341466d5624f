/*
 * Writes a byte array to a path and reads a whole file back into memory; the two methods share
 * only the TAG used for debug logging. Both catch I/O exceptions and print the stack trace, so
 * readBytes signals failure only by returning null and writeBytes gives the caller no signal at
 * all.
 */
package com.melnodex.duonews.utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {

    const val TAG = "FileUtils"

    fun writeBytes(path: String, byteArray:ByteArray){
        val targetFile = File(path)
        // The path must contain a "/", because without one lastIndexOf gives -1 and substring
        // throws before anything is written. For "/data/a/b.bin" the folder is "/data/a".
        val folders = path.substring(0,path.lastIndexOf("/"))
        LogUtil.d(TAG,"folders: $folders")
        val folder = File(folders)
        if(!folder.exists()){
            folder.mkdirs()
        }
        // an existing file is written under a temporary name first, then renamed over it
        val newFile = if(targetFile.exists()){
            // The temporary name is the path followed by " _ " and the millisecond clock value.
            val fileName = "$path _ ${System.currentTimeMillis()}"
            LogUtil.d(TAG,fileName)
            File(fileName)
        }else {
            targetFile
        }
        var fos:FileOutputStream? = null

        try {
            fos = FileOutputStream(newFile,false)
            fos.write(byteArray)
            fos.flush()
            // This runs only after the write and flush succeed. When no file existed, newFile is
            // targetFile, so the rename points at the same path.
            newFile.renameTo(targetFile)
        }catch (e:FileNotFoundException){
            e.printStackTrace()
        }catch (e:IOException){
            e.printStackTrace()
        }finally {
            try {
                fos?.close()
            }catch (e:IOException){
                e.printStackTrace()
            }

        }
    }

    fun readBytes(path: String):ByteArray?{
        var bytes:ByteArray? = null
        val targetFile = File(path)
        // A missing file returns null without opening any stream.
        if(!targetFile.exists()){
            return bytes
        }
        // The file is copied through a 4 KB buffer into a growing in-memory stream until read
        // returns -1, so the whole file ends up in one array.
        val tempBuf = ByteArray(1024 * 4)
        var fis:FileInputStream? = null
        var bos:ByteArrayOutputStream? = null
        try {
            fis = FileInputStream(targetFile)
            var readCount:Int
            bos = ByteArrayOutputStream()
            LogUtil.d(TAG,"read bytes total size: ${targetFile.length()}")
            readCount = fis.read(tempBuf)
            while (readCount != -1){
                bos.write(tempBuf,0,readCount)
                readCount = fis.read(tempBuf)
            }
            bytes = bos.toByteArray()
        }catch (e:Exception){
            e.printStackTrace()
        }finally {
            try {
                fis?.close()
            }catch (e:IOException){
                e.printStackTrace()
            }
            try {
                bos?.close()
            }catch (e:IOException){
                e.printStackTrace()
            }
        }

        return bytes
    }

}
