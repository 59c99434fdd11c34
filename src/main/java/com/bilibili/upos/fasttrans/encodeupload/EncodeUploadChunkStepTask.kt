/*
 * An upload-chunk step that builds the normal chunk list and then, when the task has a metaUrl,
 * reorders it so the chunks holding the video's moov box are uploaded first. createChunkList runs
 * the inherited builder and then adjustChunkOrder, which locates the box with VideoProbeHelper and
 * maps its byte range to chunk indexes. The reordered list replaces taskInfo.chunkList.
 */
package com.bilibili.upos.fasttrans.encodeupload

import android.content.Context

import com.bilibili.upos.fasttrans.utils.VideoProbeHelper
import com.bilibili.upos.videoupload.UploadTaskInfo
import com.bilibili.upos.videoupload.internal.UploadChunkStepTask
import com.bilibili.upos.videoupload.utils.LogUtils

class EncodeUploadChunkStepTask(context: Context, taskInfo: UploadTaskInfo?) : UploadChunkStepTask(context, taskInfo) {
    /**
     * The constructor arguments are kept as fields; createChunkList reads taskInfo from this
     * field, while adjustChunkOrder reads the file path and bizId from mTaskInfo.
     */
    var context = context
    var taskInfo: UploadTaskInfo? = taskInfo
    @Synchronized
    override fun createChunkList() {
        super.createChunkList()
        LogUtils.logInfo("encode EncodeUploadChunkStepTask meta url" + taskInfo?.metaUrl + "}")
        // Reordering only happens when a meta URI was recorded, as EncodePreUploadStepTask does
        // after its meta upload; otherwise the inherited order stays.
        if (!taskInfo?.metaUrl.isNullOrEmpty()) {
            adjustChunkOrder(taskInfo!!)
        }
    }

    private fun adjustChunkOrder(taskInfo: UploadTaskInfo) {
        val moovBox = VideoProbeHelper.getMoovBox(mTaskInfo.filePath, mTaskInfo.bizId)
        if (moovBox != null) {
            LogUtils.logInfo("encode Upload adjustChunkOrder file length=" + taskInfo.fileLength + " moov size=" + moovBox.size + " offset=" + moovBox.offset)
            // If the box has no size or lies outside the file, the inherited list is left
            // unchanged.
            if (moovBox.size <= 0 || moovBox.offset < 0 || moovBox.offset > taskInfo.fileLength) return


            //调整chunk的顺序：moov所在的chunk排在最前面
            val chunkSize = (if (taskInfo.chunkSize == 0) 1.0 else taskInfo.chunkSize * 1.0)
            // A chunk size of 0 counts as 1, which avoids dividing by zero. 10,000,000 bytes in
            // 4,194,304-byte chunks gives a chunk count of 3.
            val chunkCount = Math.ceil(taskInfo.fileLength * 1.0 / chunkSize).toInt()
            // Each index is clamped to the last chunk; for example, with 4,194,304-byte chunks and
            // a 10,000,000-byte file, a box at offset 9,000,000 of size 1,000,000 gives front and
            // rear both equal to 2.
            val chunkFrontBoundary = Math.floor(moovBox.offset * 1.0 / chunkSize).toInt().coerceAtMost(chunkCount - 1)
            val chunkRearBoundary = Math.floor((moovBox.offset + moovBox.size) * 1.0 / chunkSize).toInt().coerceAtMost(chunkCount - 1)
            val chunkList = ArrayList<Int>();
            // All chunks from front to rear inclusive go first, so a box that spans chunks comes
            // first as a whole.
            if (chunkFrontBoundary <= chunkRearBoundary) {
                var i = chunkFrontBoundary
                while (true) {
                    chunkList.add(i)
                    if (i == chunkRearBoundary) {
                        break
                    }
                    i++
                }
            }

            // Then the chunks before the box, then those after it, in ascending order, so each
            // index from 0 to chunkCount-1 appears exactly once; the example above gives [2, 0,
            // 1].
            for (i in 0..chunkFrontBoundary - 1) {
                chunkList.add(i)
            }
            for (i in chunkRearBoundary + 1..chunkCount - 1) {
                chunkList.add(i)
            }
            // This replaces the list built by the inherited createChunkList.
            taskInfo.chunkList = chunkList
            LogUtils.logInfo("encode Upload adjustChunkOrderchunks" + taskInfo.chunkString)
        }


    }
}
