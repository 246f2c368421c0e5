/*
 * Only the pooled byte buffer factory is replaced; every other pool still comes from Fresco's own
 * PoolFactory, built from a default PoolConfig.
 */
package com.cylaza.yidinguser.stubs;

import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Fresco 0.9.0's native memory pool. Its default PoolFactory keeps encoded (still
 * compressed) image bytes in native memory (NativeMemoryChunk, which loads libmemchunk.so). This
 * one keeps them in Java byte arrays, so the pipeline needs no native library: decoding is done by
 * BitmapFactory (ArtDecoder on API 21+).
 */
public final class HeapPoolFactory extends PoolFactory {
    private final PooledByteBufferFactory byteBufferFactory = new HeapByteBufferFactory();

    public HeapPoolFactory() {
        super(PoolConfig.newBuilder().build());
    }

    @Override
    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return byteBufferFactory;
    }

    static final class HeapByteBufferFactory implements PooledByteBufferFactory {
        @Override
        public PooledByteBuffer newByteBuffer(int size) {
            return new HeapByteBuffer(new byte[size], size);
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
            return newByteBuffer(in, 16 * 1024);
        }

        @Override
        public PooledByteBuffer newByteBuffer(byte[] bytes) {
            return new HeapByteBuffer(bytes.clone(), bytes.length);
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
            HeapOutputStream out = new HeapOutputStream(initialCapacity);
            try {
                byte[] chunk = new byte[16 * 1024];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    out.write(chunk, 0, n);
                }
                return out.toByteBuffer();
            } finally {
                out.close();
            }
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream() {
            return new HeapOutputStream(16 * 1024);
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
            return new HeapOutputStream(initialCapacity);
        }
    }

    static final class HeapOutputStream extends PooledByteBufferOutputStream {
        private final ExposedBytes bytes;

        HeapOutputStream(int initialCapacity) {
            bytes = new ExposedBytes(Math.max(initialCapacity, 32));
        }

        @Override
        public void write(int b) {
            bytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        @Override
        public int size() {
            return bytes.size();
        }

        @Override
        public PooledByteBuffer toByteBuffer() {
            return new HeapByteBuffer(bytes.buffer(), bytes.size());
        }
    }

    /** A ByteArrayOutputStream whose array can be shared without a copy (readers only see [0, count)). */
    private static final class ExposedBytes extends ByteArrayOutputStream {
        ExposedBytes(int size) {
            super(size);
        }

        byte[] buffer() {
            return buf;
        }
    }

    static final class HeapByteBuffer implements PooledByteBuffer {
        private final int size;
        private byte[] bytes;

        HeapByteBuffer(byte[] bytes, int size) {
            this.bytes = bytes;
            this.size = size;
        }

        @Override
        public synchronized int size() {
            ensureValid();
            return size;
        }

        @Override
        public synchronized byte read(int offset) {
            ensureValid();
            if (offset < 0 || offset >= size) {
                throw new ArrayIndexOutOfBoundsException(offset);
            }
            return bytes[offset];
        }

        @Override
        public synchronized void read(int offset, byte[] buffer, int bufferOffset, int length) {
            ensureValid();
            if (offset < 0 || length < 0 || offset + length > size) {
                throw new ArrayIndexOutOfBoundsException("offset " + offset + " length " + length + " size " + size);
            }
            System.arraycopy(bytes, offset, buffer, bufferOffset, length);
        }

        /**
         * Fresco's native buffer returns the address of its memory chunk here; a heap array has
         * none, so this stub throws instead.
         */
        @Override
        public long getNativePtr() {
            throw new UnsupportedOperationException("heap buffer has no native pointer");
        }

        /**
         * Fresco's native buffer hands its memory chunk back to a pool on close; this buffer is
         * never pooled, so close only drops the array, and any later read or size call throws
         * ClosedException.
         */
        @Override
        public synchronized void close() {
            bytes = null;
        }

        @Override
        public synchronized boolean isClosed() {
            return bytes == null;
        }

        private void ensureValid() {
            if (bytes == null) {
                throw new ClosedException();
            }
        }
    }
}
