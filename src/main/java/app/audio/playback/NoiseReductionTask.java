/*
 * Runs a one-time stereo noise-reduction export. A ConcatPcmReader reads the source streams as one
 * PCM sequence, and each block is split into left and right channels. Each channel passes through
 * its own RMRNNNR, and the rejoined frames go both to an RMEny writer and to an AAC encoder.
 * start() does all setup on the calling thread and returns. The loop, the cleanup and every
 * listener call then happen on the worker thread, so listeners have to pass UI work to another
 * thread themselves.
 */
package app.audio.playback;

import android.util.Log;

import app.audio.encode.EncoderConfig;
import app.audio.encode.EncoderSelector;

import com.midatia.core.RMEny;
import com.midatia.core.RMPrjStream;
import com.midatia.core.RMRNNNR;

import java.nio.ByteBuffer;

/**
 * Exports the concatenated streams once on a worker thread, sending each block to both RMEny and
 * the AAC encoder, both given outputPath.
 */
public class NoiseReductionTask {
    public RMPrjStream[] streams;  // 加工前のファイルリスト
    public String outputPath;
    /**
     * Set only after the worker starts, so a start that returned false can be tried again.
     */
    public boolean started= false;

    public Thread worker;
    public RMEny rmeny;
    public EncoderSelector aacEncoder;
    /**
     * One instance per channel. Both are created in start and released by the worker when the loop
     * ends.
     */
    public RMRNNNR leftDenoiser;
    public RMRNNNR rightDenoiser;

    /**
     * Both methods are called on the worker thread.
     */
    public interface ExportListener {
        /**
         * progress is the fraction of input frames consumed so far, from 0 to 1.
         */
        void onProgress(float progress);
        void onComplete(Boolean success, String filePath);
    }

    public NoiseReductionTask(RMPrjStream[] srcs, String dest) {
        streams = srcs;
        outputPath = dest;
    }

    /**
     * Returns false if already started, if the AAC encoder fails to start, or if there is nothing
     * to export. Otherwise it returns true at once while the worker keeps running.
     */
    public boolean start(ExportListener listener) {
        if (started) return false;
        // Its totalLength is used below as the total amount to export.
        ConcatPcmReader reader = new ConcatPcmReader(streams);

        // The 2 channels and the 44100 rate match the encoder's stereo 44.1 kHz setup that
        // follows.
        rmeny = new RMEny(outputPath, 2);
        rmeny.WriteSampleRate(rmeny.handle, 44100);
        EncoderConfig config = new EncoderConfig();
        config.sampleRate = 44100;
        config.channels = 2;
        // 256 kbit/s AAC.
        config.bitRate = 256000;
        // エンコーダセレクターに投入
        aacEncoder = new EncoderSelector(outputPath,config, EncoderConfig.Format.AAC);
        // preparation
        boolean encoderStarted = aacEncoder.start();
        // The writer is closed here because no worker will run to close it.
        if (!encoderStarted) {
            rmeny.close();
            return false;
        }

        long totalSample = reader.totalLength;

        if (totalSample <= 0) {
            Log.e("Error", "totalSample is zero");
            rmeny.close();
            return false;
        }

        leftDenoiser = new RMRNNNR();
        rightDenoiser = new RMRNNNR();

        // Each pass reads blockSize/10 = 2048 frames, or 8192 bytes.
        int blockSize = 20480;

        // Each buffer holds 81920 bytes. That is far more than one read of 8192 bytes, or the 4096
        // bytes per channel it splits into.
        ByteBuffer buffer = ByteBuffer.allocate(blockSize * 4);
        ByteBuffer leftBuffer= ByteBuffer.allocate(blockSize * 4);
        ByteBuffer rightBuffer = ByteBuffer.allocate(blockSize * 4);

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                long totalSampleWritten = 0;
                int read;
                while (true) {
                    // Resets the position to 0 before the reader fills the buffer again.
                    buffer.clear();
                    read = reader.read(buffer, blockSize/10);

                    // The bytes are read by index from the backing array, so the buffer never
                    // needs a flip.
                    byte[] bytes = buffer.array();
                    int offset = buffer.arrayOffset();

                    if(read > 0){
                        // 左右チャンネルに分けてRMRNNNRで処理する

                        leftBuffer.clear();
                        rightBuffer.clear();

                        // Splits interleaved frames: bytes 0-1 are the left sample and 2-3 the
                        // right, giving read*2 bytes per channel.
                        for (int i = 0; i < read; i++) {
                            leftBuffer.put(bytes[i * 4 + offset]);
                            leftBuffer.put(bytes[i * 4 + 1 + offset]);
                            rightBuffer.put(bytes[i * 4 + 2 +offset]);
                            rightBuffer.put(bytes[i * 4 + 3 + offset]);
                        }

                        // Each denoiser works in place in its own channel array. Only the left
                        // count is kept, so the interleaving assumes the right one produced as
                        // many.
                        int written = leftDenoiser.process(leftBuffer.array(), leftBuffer.arrayOffset(), read * 2, leftBuffer.array(), leftBuffer.arrayOffset(), blockSize * 2);
                        rightDenoiser.process(rightBuffer.array(), rightBuffer.arrayOffset(), read * 2, rightBuffer.array(), rightBuffer.arrayOffset(), blockSize * 2);

                        // processed data is in leftBuffer and rightBuffer
                        buffer.clear();

                        // ここでbufferに集める。
                        int frames = written / 2; // 書き出したサンプル数
                        // Rebuilds left/right pairs with absolute get(index), which ignores the
                        // positions of the channel buffers.
                        for (int i = 0; i < frames; i++) {
                            buffer.put(leftBuffer.get(i*2));
                            buffer.put(leftBuffer.get(i*2+1));
                            buffer.put(rightBuffer.get(i*2));
                            buffer.put(rightBuffer.get(i*2+1));
                        }

                        if(frames > 0) {
                            // Both outputs receive the same frames*4 bytes from the start of the
                            // buffer's array. A block that yields no output frames does not
                            // advance the progress.
                            rmeny.writePcm(buffer.array(), buffer.arrayOffset(), frames * 4, 2, 2);

                            aacEncoder.encoder.encode(buffer.array(), buffer.arrayOffset(), frames * 4);

                            // Progress counts input frames, matching totalSample's units; 2048 of
                            // 204800 gives 0.01.
                            totalSampleWritten += read;
                            float progress = (float) totalSampleWritten / totalSample;

                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }
                    }
                    // Only -1 ends the loop; a count of 0 simply reads again.
                    if (read == -1) break;
                }
                // Reached only after read returns -1. The encoder and the writer are closed before
                // onComplete is sent.
                aacEncoder.encoder.close();
                rmeny.close();

                // A handle of 0 means there is nothing to delete.
                if (leftDenoiser.handle != 0L) {
                    leftDenoiser.Delete(leftDenoiser.handle);
                }
                if (rightDenoiser.handle != 0L) {
                    rightDenoiser.Delete(rightDenoiser.handle);
                }
                // Always reports success once the loop ends.
                if (listener != null) listener.onComplete(true, outputPath);
            }
        });
        worker.start();
        // Set after the thread has started, so the guard at the top only rejects calls that got
        // this far.
        this.started = true;
        return true;
    }
}
