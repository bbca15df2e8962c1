/*
 * Reads a PNG chunk by chunk and writes each animation frame out as its own PNG file. decode
 * collects IHDR, the palette chunks and each frame's image data, and its local flush writes a file
 * whenever a new fcTL or IEND closes a frame. readSignature and readType are shared with
 * ApngFrameCounter, and writeChunk produces the length, type, data and CRC layout of every chunk
 * written.
 */
package com.dalrivio.veflow.helper.apng

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.CRC32

/**
 * Splits an animated PNG into one PNG file per frame, written beside it as name0.png,
 * name1.png, ... Each frame keeps its own region size (fcTL); dispose and blend operations are not
 * composed. frameDelay is the delay of the first frame in seconds.
 */
class ApngFrameSource private constructor(val frames: List<String>, val frameDelay: Float) {

    companion object {
        /**
         * Checked by readSignature and written at the start of each frame file.
         */
        private val SIGNATURE = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)

        internal fun readSignature(input: DataInputStream): Boolean {
            val sig = ByteArray(8)
            input.readFully(sig)
            return sig.contentEquals(SIGNATURE)
        }

        internal fun readType(input: DataInputStream): String {
            val type = ByteArray(4)
            input.readFully(type)
            return String(type, Charsets.US_ASCII)
        }

        /**
         * The CRC covers type and data but not the length; CRC32's long value is cut to its low 32
         * bits for writeInt.
         */
        private fun writeChunk(out: DataOutputStream, type: String, data: ByteArray) {
            val typeBytes = type.toByteArray(Charsets.US_ASCII)
            out.writeInt(data.size)
            out.write(typeBytes)
            out.write(data)
            val crc = CRC32()
            crc.update(typeBytes)
            crc.update(data)
            out.writeInt(crc.value.toInt())
        }

        fun decode(file: File, name: String): ApngFrameSource {
            val frames = ArrayList<String>()
            var firstDelay = 0f
            DataInputStream(FileInputStream(file).buffered()).use { input ->
                require(readSignature(input)) { "not a PNG: $file" }
                var header: ByteArray? = null
                val shared = ArrayList<Pair<String, ByteArray>>()
                var frameHeader: ByteArray? = null
                var dataChunks = ArrayList<ByteArray>()

                // Does nothing until IHDR, an fcTL and at least one data chunk have been seen, so
                // a frame without image data produces no file.
                fun flush() {
                    val ihdr = header ?: return
                    val fc = frameHeader ?: return
                    if (dataChunks.isEmpty()) return
                    val frameIhdr = ihdr.copyOf()
                    // fcTL starts with a 4-byte sequence number, so its bytes 4 to 11 are the
                    // frame width and height, which replace the first 8 bytes of IHDR.
                    System.arraycopy(fc, 4, frameIhdr, 0, 8) // frame width and height
                    // Named by the list size before adding, so name0.png is frames[0].
                    val target = File(file.parentFile, "$name${frames.size}.png")
                    DataOutputStream(FileOutputStream(target).buffered()).use { out ->
                        out.write(SIGNATURE)
                        writeChunk(out, "IHDR", frameIhdr)
                        shared.forEach { writeChunk(out, it.first, it.second) }
                        dataChunks.forEach { writeChunk(out, "IDAT", it) }
                        writeChunk(out, "IEND", ByteArray(0))
                    }
                    frames.add(target.path)
                    // A fresh list, so the next frame does not repeat this frame's data.
                    dataChunks = ArrayList()
                }

                // Ends only at IEND; a file that stops earlier makes readInt throw EOFException
                // out of decode.
                while (true) {
                    val length = input.readInt()
                    val type = readType(input)
                    val data = ByteArray(length)
                    input.readFully(data)
                    input.readInt() // crc
                    // IDAT before the first fcTL is dropped, fdAT loses its 4-byte sequence number
                    // so it can be written as plain IDAT, and other chunk types are read and
                    // ignored.
                    when (type) {
                        "IHDR" -> header = data
                        "PLTE", "tRNS" -> shared.add(type to data)
                        "fcTL" -> {
                            flush()
                            frameHeader = data
                            if (frames.isEmpty()) {
                                // Bytes 20 to 23 hold the delay numerator and denominator; a zero
                                // denominator means hundredths, so 5/0 gives 0.05 s and 1/10 gives
                                // 0.1 s.
                                val num = ((data[20].toInt() and 0xff) shl 8) or (data[21].toInt() and 0xff)
                                var den = ((data[22].toInt() and 0xff) shl 8) or (data[23].toInt() and 0xff)
                                if (den == 0) den = 100
                                firstDelay = num.toFloat() / den
                            }
                        }
                        "IDAT" -> if (frameHeader != null) dataChunks.add(data)
                        "fdAT" -> dataChunks.add(data.copyOfRange(4, data.size))
                        "IEND" -> {
                            flush()
                            break
                        }
                    }
                }
            }
            return ApngFrameSource(frames, firstDelay)
        }
    }
}
