package gecko.geckomagnetics.mdm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The memory-mapped file through which a host program (MDMExternalObject) talks to MDM
 * (MDMControl). MDM creates the file with the size it is given; the host opens it with
 * getMDMMemoryMappedFile. Both map it, so they share its memory.
 *
 * The file starts with a header: a magic number (written last by MDM, once the file is ready),
 * the state, the ID of the connected session, the session ID of the last request and the length
 * of the message that follows the header. A message is one serialized MDMPipeObject. The state is
 * read and written with acquire/release semantics and claimed by compare-and-set, and a message is
 * always written before the state that announces it.
 *
 * The host connects (FREE to CONNECT_REQUEST; MDM accepts with a session ID, which leaves the file
 * IDLE, or rejects), makes one call at a time (IDLE to CALL; MDM takes it, CALL_RUNNING, and
 * answers, REPLY; the host reads the reply, IDLE), and disconnects (DISCONNECT_REQUEST; MDM frees
 * the file, FREE) or asks MDM to shut down (SHUTDOWN_REQUEST; MDM deletes the file and exits).
 */
public class MDMMemoryMappedFile {

    private static final Logger LOGGER = Logger.getLogger(MDMMemoryMappedFile.class.getName());

    // header layout, in bytes
    private static final int MAGIC_OFFSET = 0;
    private static final int STATE_OFFSET = 4;
    private static final int CONNECTION_ID_OFFSET = 8;
    private static final int REQUEST_ID_OFFSET = 16;
    private static final int MESSAGE_LENGTH_OFFSET = 24;
    private static final int HEADER_SIZE = 32;
    private static final int MAGIC = 0x4D444D31;

    // states of the file
    private static final int FREE = 0;
    private static final int CONNECT_REQUEST = 1;
    private static final int CONNECT_REJECTED = 2;
    private static final int IDLE = 3;
    private static final int CALL_WRITING = 4;
    private static final int CALL = 5;
    private static final int CALL_RUNNING = 6;
    private static final int REPLY = 7;
    private static final int DISCONNECT_REQUEST = 8;
    private static final int SHUTDOWN_REQUEST = 9;

    private static final long NO_CONNECTION = -1;
    // how long the host waits for MDM to finish setting up the file, and for a disconnect
    private static final long OPEN_TIMEOUT = 10000;
    private static final long DISCONNECT_TIMEOUT = 10000;

    private static final VarHandle INT = MethodHandles.byteBufferViewVarHandle(int[].class, ByteOrder.nativeOrder());
    private static final VarHandle LONG = MethodHandles.byteBufferViewVarHandle(long[].class, ByteOrder.nativeOrder());

    private final String _fileName;
    private final File _file;
    private final long _bufferSize;
    private final FileChannel _channel;
    private final MappedByteBuffer _buffer;

    /**
     * MDM's side: creates the file with the given size in bytes, maps it and marks it free.
     */
    public MDMMemoryMappedFile(String fileName, long size) throws IOException {
        if (size <= HEADER_SIZE || size > Integer.MAX_VALUE) {
            throw new IOException("The size of the memory-mapped file must lie between " + (HEADER_SIZE + 1)
                    + " and " + Integer.MAX_VALUE + " bytes, not " + size);
        }
        _fileName = fileName;
        _file = new File(fileName);
        _bufferSize = size;
        RandomAccessFile raf = new RandomAccessFile(_file, "rw");
        raf.setLength(size);
        _channel = raf.getChannel();
        _buffer = _channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
        INT.setRelease(_buffer, MAGIC_OFFSET, 0);
        LONG.setRelease(_buffer, CONNECTION_ID_OFFSET, NO_CONNECTION);
        LONG.setRelease(_buffer, REQUEST_ID_OFFSET, NO_CONNECTION);
        INT.setRelease(_buffer, MESSAGE_LENGTH_OFFSET, 0);
        INT.setRelease(_buffer, STATE_OFFSET, FREE);
        INT.setRelease(_buffer, MAGIC_OFFSET, MAGIC);
    }

    private MDMMemoryMappedFile(File file) throws IOException {
        _fileName = file.getPath();
        _file = file;
        _channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
        _bufferSize = _channel.size();
        _buffer = _channel.map(FileChannel.MapMode.READ_WRITE, 0, _bufferSize);
    }

    /**
     * The host's side: opens a file that MDM has created. MDM may still be setting it up, so this
     * waits up to OPEN_TIMEOUT for it to be ready.
     */
    public static MDMMemoryMappedFile getMDMMemoryMappedFile(File file) throws IOException {
        long deadline = System.currentTimeMillis() + OPEN_TIMEOUT;
        MDMMemoryMappedFile mmf = null;
        while (true) {
            if (mmf == null && file.length() > HEADER_SIZE) {
                mmf = new MDMMemoryMappedFile(file);
            }
            if (mmf != null && (int) INT.getAcquire(mmf._buffer, MAGIC_OFFSET) == MAGIC) {
                return mmf;
            }
            if (System.currentTimeMillis() > deadline) {
                if (mmf != null) {
                    mmf._channel.close();
                }
                throw new IOException("File " + file.getPath() + " has not been set up as a memory-mapped file by MDM.");
            }
            pause(10);
        }
    }

    public String getFileName() {
        return _fileName;
    }

    public long getBufferSize() {
        return _bufferSize;
    }

    public boolean isFree() {
        return state() == FREE;
    }

    public boolean isIdle() {
        return state() == IDLE;
    }

    /**
     * The ID of the connected session, or -1 when there is none.
     */
    public long getConnectionID() {
        return (long) LONG.getAcquire(_buffer, CONNECTION_ID_OFFSET);
    }

    // ---------------------------------------------------------------- the host's side

    /**
     * Asks MDM for a session and waits up to timeout milliseconds for its answer.
     *
     * @return the new session ID (above 0); 0 when MDM rejected the connection; -1 when the file is
     * not free; -2 when MDM did not answer in time
     */
    public synchronized long connect(long timeout) {
        if (!casState(FREE, CONNECT_REQUEST)) {
            return -1;
        }
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            int state = state();
            if (state == IDLE) {
                return getConnectionID();
            } else if (state == CONNECT_REJECTED) {
                casState(CONNECT_REJECTED, FREE);
                return 0;
            } else if (state == FREE) {
                // MDM freed the file instead of answering, which ends the request
                return 0;
            } else if (System.currentTimeMillis() > deadline && casState(CONNECT_REQUEST, FREE)) {
                return -2;
            }
            pause(1);
        }
    }

    /**
     * Sends a call and waits for MDM's reply. There is no time limit: some calls wait for the user
     * to finish in MDM's window.
     */
    public synchronized MDMPipeObject callMethod(long sessionID, MDMPipeObject call) throws IOException, ClassNotFoundException {
        if (getConnectionID() != sessionID || !casState(IDLE, CALL_WRITING)) {
            throw new IOException("No idle session " + sessionID + " on file " + _fileName + " to call " + call.getMethodName());
        }
        try {
            writeMessage(serialize(call));
        } catch (IOException ex) {
            setState(IDLE);
            throw ex;
        }
        LONG.setRelease(_buffer, REQUEST_ID_OFFSET, sessionID);
        setState(CALL);
        while (true) {
            int state = state();
            if (state == REPLY) {
                break;
            } else if (state == IDLE) {
                throw new IOException("MDM refused the call of " + call.getMethodName() + " on file " + _fileName);
            } else if (state == FREE) {
                throw new IOException("MDM closed the session during the call of " + call.getMethodName());
            } else if (!_file.exists()) {
                throw new IOException("MDM has ended during the call of " + call.getMethodName() + ": file " + _fileName + " is gone");
            }
            pause(1);
        }
        try {
            return (MDMPipeObject) deserialize(readMessage());
        } finally {
            setState(IDLE);
        }
    }

    /**
     * Asks MDM to end the session and waits until it has.
     */
    public synchronized void disconnect(long sessionID) throws IOException {
        if (getConnectionID() != sessionID || !casState(IDLE, DISCONNECT_REQUEST)) {
            throw new IOException("No idle session " + sessionID + " on file " + _fileName + " to disconnect");
        }
        long deadline = System.currentTimeMillis() + DISCONNECT_TIMEOUT;
        while (state() != FREE && _file.exists()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IOException("MDM did not answer the disconnect request on file " + _fileName);
            }
            pause(1);
        }
    }

    /**
     * Asks MDM to shut down. MDM sends no answer: it deletes the file and exits.
     */
    public synchronized void shutdown(long sessionID) throws IOException {
        if (getConnectionID() != sessionID || !casState(IDLE, SHUTDOWN_REQUEST)) {
            throw new IOException("No idle session " + sessionID + " on file " + _fileName + " to shut down");
        }
    }

    // ---------------------------------------------------------------- MDM's side

    public boolean isConnectionAttempt() {
        return state() == CONNECT_REQUEST;
    }

    public void acceptConnection(long connectionID) {
        LONG.setRelease(_buffer, CONNECTION_ID_OFFSET, connectionID);
        if (!casState(CONNECT_REQUEST, IDLE)) {
            // the host has given up waiting in the meantime
            LONG.setRelease(_buffer, CONNECTION_ID_OFFSET, NO_CONNECTION);
        }
    }

    public void rejectConnection() {
        casState(CONNECT_REQUEST, CONNECT_REJECTED);
    }

    public boolean isDisconnectRequest() {
        return state() == DISCONNECT_REQUEST;
    }

    /**
     * Ends the session, whatever its state, and frees the file.
     */
    public void forceDisconnect() {
        LONG.setRelease(_buffer, CONNECTION_ID_OFFSET, NO_CONNECTION);
        INT.setRelease(_buffer, MESSAGE_LENGTH_OFFSET, 0);
        setState(FREE);
    }

    public boolean isMethodCallPresent() {
        return state() == CALL;
    }

    /**
     * Takes the waiting call. A call from another session than the given one is not read: an
     * error object is returned instead, which is no method call.
     */
    public MDMPipeObject getPipeObject(long connectionID) throws IOException, ClassNotFoundException {
        long requestID = (long) LONG.getAcquire(_buffer, REQUEST_ID_OFFSET);
        setState(CALL_RUNNING);
        if (requestID != connectionID || getConnectionID() != connectionID) {
            LOGGER.log(Level.WARNING, "Call from session " + requestID + " refused, the connected session is " + connectionID);
            return new MDMPipeObject("", "Call from session " + requestID + " refused");
        }
        try {
            Object call = deserialize(readMessage());
            if (!(call instanceof MDMPipeObject)) {
                throw new IOException("The memory-mapped file " + _fileName + " holds no MDM call");
            }
            return (MDMPipeObject) call;
        } catch (IOException | ClassNotFoundException ex) {
            setIdle();
            throw ex;
        }
    }

    public void setIdle() {
        setState(IDLE);
    }

    public boolean isShutdownRequest() {
        return state() == SHUTDOWN_REQUEST;
    }

    /**
     * Writes MDM's reply to the running call of the given session. A reply that can't be sent
     * (too large for the file, or not serializable) is replaced by an error message.
     */
    public void respondToMethodCall(long connectionID, MDMPipeObject response) throws IOException {
        if (state() != CALL_RUNNING || getConnectionID() != connectionID) {
            LOGGER.log(Level.WARNING, "No running call of session " + connectionID + " to answer, reply to "
                    + response.getMethodName() + " dropped");
            return;
        }
        byte[] message;
        try {
            message = serialize(response);
            if (message.length > _bufferSize - HEADER_SIZE) {
                throw new IOException("The reply of " + response.getMethodName() + " (" + message.length
                        + " bytes) does not fit into the memory-mapped file (room for " + (_bufferSize - HEADER_SIZE) + " bytes)");
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            message = serialize(new MDMPipeObject(response.getMethodName(), ex.getMessage()));
        }
        writeMessage(message);
        setState(REPLY);
    }

    // ---------------------------------------------------------------- both sides

    /**
     * Closes this side of the file and deletes it. A file that is already gone is fine; one that
     * can't be deleted yet (still mapped by the other side on some systems) is deleted when Java
     * exits.
     */
    public synchronized void deleteFile() throws IOException {
        _channel.close();
        try {
            Files.deleteIfExists(_file.toPath());
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Memory-mapped file " + _fileName + " will be deleted on exit: " + ex.getMessage());
            _file.deleteOnExit();
        }
    }

    private int state() {
        return (int) INT.getAcquire(_buffer, STATE_OFFSET);
    }

    private void setState(int state) {
        INT.setRelease(_buffer, STATE_OFFSET, state);
    }

    private boolean casState(int expected, int state) {
        return INT.compareAndSet(_buffer, STATE_OFFSET, expected, state);
    }

    private void writeMessage(byte[] message) throws IOException {
        if (message.length > _bufferSize - HEADER_SIZE) {
            throw new IOException("Message of " + message.length + " bytes does not fit into the memory-mapped file "
                    + _fileName + " (room for " + (_bufferSize - HEADER_SIZE) + " bytes)");
        }
        _buffer.put(HEADER_SIZE, message);
        INT.setRelease(_buffer, MESSAGE_LENGTH_OFFSET, message.length);
    }

    private byte[] readMessage() throws IOException {
        int length = (int) INT.getAcquire(_buffer, MESSAGE_LENGTH_OFFSET);
        if (length <= 0 || length > _bufferSize - HEADER_SIZE) {
            throw new IOException("Invalid message length " + length + " in memory-mapped file " + _fileName);
        }
        byte[] message = new byte[length];
        _buffer.get(HEADER_SIZE, message);
        return message;
    }

    private static byte[] serialize(MDMPipeObject object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] message) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(message))) {
            return in.readObject();
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // keep waiting: the other side decides when the exchange ends
        }
    }
}
