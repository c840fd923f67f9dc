import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps each file as record 1 of an RMS record store named by the path, and splits the text it
 * reads into lines for readNextLine.
 */
class RecordFile
{
	int fileSize;
	/**
	 * Static, so openFile sets it for every instance. readFileData reads from it instead of from
	 * its path argument.
	 */
	static String filePath = "";
	String content = "";
	String writeName = null;
	int lineCount;
	LinkedNodeList lineBuffer;
	int readIndex;
	static final int STATE_CLOSED=0;
	static final int STATE_OPENED=1;
	static final int STATE_ERROR=2;
	static final int RESULT_OK=0;
	static final int RESULT_FAILED=1;
	static final int RESULT_BUSY=2;
	int openCount=0;
	
	/**
	 * Returns the path up to the last '/' or '\\', so "a/b/c.txt" gives "a/b". Returns null when
	 * there is no separator. child is only checked for null.
	 */
	String getParentPath(String path,String child){
		if (path==null||child==null){
			return null;
		}//end if
		String result = path;
		int len = path.length();
		char[] pathChars = new char[len+1];
		for (int i=len-1;i>=0;i--){
			pathChars[i]=path.charAt(i);
			if (pathChars[i]=='\\'||pathChars[i]=='/'){
				pathChars[i]='\0';
				return result.substring(0, i);
			}
		}
		return null;
	}//end func
	
	/**
	 * Returns what follows the last separator, or the whole path when there is none: "a/b.txt"
	 * gives "b.txt".
	 */
	String getFileName(String path){
		if (path==null){
			return null;
		}//end if
		for (int i=path.length()-1;i>=0;i--){
			if (path.charAt(i)=='\\'||path.charAt(i)=='/'){
				return path.substring(i+1);
			}
		}
		return path;
	}//end func
	
	/**
	 * A null name throws NullPointerException. With the seven-character window "a.png" gives
	 * "png", but "a.longext" (dot at index 1 of 9) gives null. Meeting a separator first also
	 * gives null.
	 */
	String getExtension(String name){
		int len = name.length();
		char[] temp = new char[len+1];
		// only the last seven characters are searched for the dot
		for (int i=len-1;i>len-8&&i>=0;i--){
			temp[i]=name.charAt(i);
			if (temp[i]=='.'){
				return name.substring(i+1);
			}else if (temp[i]=='\\'||temp[i]=='/'){
				return null;
			}
		}
		return null;
	}//end func
	
	boolean validateName(String name){
		if (name==null){
			return false;
		}//end if
		TextUtil.shiftChars(name);
		return true;
	}//end func
	
	static boolean isValidName(String path){
		if (path==null){
			return false;
		}//end if
		TextUtil.shiftChars(path);
		return true;
	}//end func
	
	boolean validatePaths(String firstPath,String secondPath){
		if (firstPath==null||secondPath==null){
			return false;
		}//end if
		if (!RecordFile.isValidName(firstPath)){
			return false;
		}//end if
		if (!this.validateName(secondPath)){
			return false;
		}//end if
		return true;
	}//end func
	
	static boolean buildPath(String parent,String child,boolean append){
		if (parent==null||child==null){
			return false;
		}//end if
		TextUtil.shiftChars(parent);
		String temp = "";
		String path = parent;
		TextUtil.shiftChars(temp);
		path = path+"/";
		path = path+temp;
		return true;
	}//end func
	
	static boolean checkPath(String path){
		if (path==null){
			return false;
		}//end if
		TextUtil.shiftChars(path);
		return true;
	}//end func
	
	boolean validateNames(String name,String ext){
		if (name==null||name==null){
			return false;
		}//end if
		TextUtil.shiftChars(name);
		TextUtil.shiftChars(ext);
		return true;
	}//end func
	
	/**
	 * Errors are swallowed, and 0 is returned whether or not anything was copied. Only null
	 * arguments give -1.
	 */
	int copyRecordStore(String src, String dst){
		if (src == null || dst == null){
			return -1;
		}//end if
		String srcName = src;
		TextUtil.shiftChars(srcName);
		String dstName = dst;
		TextUtil.shiftChars(dstName);
		if (srcName == dstName){
			return -1;
		}//end if
		byte[] buffer = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore(srcName, true);
			if (store.getNumRecords() > 0){
				ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream data = new DataInputStream(in);
				buffer = new byte[data.available()];
				data.read(buffer, 0, data.available());
				data.close();
				in.close();
				store.closeRecordStore();
			}//end if
		}
		catch (Exception e)
		{
		}//end try
		try
		{
			RecordStore dstStore = RecordStore.openRecordStore(dstName, true);
			if (dstStore.getNumRecords() > 0){
				dstStore.setRecord(1, buffer, 0, buffer.length);
			}else{
				dstStore.addRecord(buffer, 0, buffer.length);
			}//end if
			dstStore.closeRecordStore();
		}
		catch (Exception e)
		{
		}//end try
		return 0;
	}//end func
	
	/**
	 * Opening with create set to true makes an empty store if none exists. An empty store and a
	 * failed lookup both give 0.
	 */
	int getRecordStoreSize(String name){
		if (name == null){
			return -1;
		}//end if
		String temp = "";
		int size = 0;
		temp = name;
		TextUtil.shiftChars(temp);
		try
		{
			RecordStore store = RecordStore.openRecordStore(temp, true);
			if (store.getNumRecords() > 0){
				size = store.getRecordSize(1);
			}//end if
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}//end try
		return size;
	}//end func
	
	RecordFile(){
		this.fileSize = 0;
		this.lineBuffer = null;
	}//end func
	
	void releaseIfIdle(){
		if (this.fileSize <= 0){
			this.releaseFile();
		}//end if
	}//end func
	
	boolean openFile(String path, int accessMode, int code2)	{
		filePath = path;
		TextUtil.shiftChars(filePath);
		// Mode 0 writes; any other mode opens for reading.
		if (accessMode == 0){
			// write mode: the record starts empty, later writes append
			this.content = "";
			this.writeName = path;
			return this.writeFile("", path, 0);
		}//end if
		this.fileSize = this.getRecordStoreSize(filePath);
		// A read open needs a non-empty record, and a record of exactly 129 bytes is refused as
		// well.
		if (this.fileSize > 0 && this.fileSize != 129){
			this.openCount++;
			return true;
		}//end if
		return false;
	}//end func
	
	void releaseFile(){
		if (this.fileSize <= 0){
			return;
		}//end if
		// openCount drops only while fileSize is positive, matching the increment in openFile.
		this.openCount--;
		this.fileSize = 0;
	}//end func
	
	boolean isReadable(String path, int mode){
		if (this.fileSize <= 0){
			return false;
		}//end if
		if (path == null){
			return false;
		}//end if
		if (mode == 0){
			return false;
		}//end if
		return true;
	}//end func
	
	/**
	 * Creates the store if it is missing. Returns null when the store has no records or the read
	 * fails. For a byte array stream, available() is the whole record length.
	 */
	byte[] readFile(String path){
		byte[] buffer = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore(path, true);
			if (store.getNumRecords() > 0){
				ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream data = new DataInputStream(in);
				buffer = new byte[data.available()];
				data.read(buffer, 0, data.available());
				data.close();
				in.close();
			}//end if
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("Read File Error!");
		}//end try
		return buffer;
	}//end func
	
	// the text read is left in this.content (the C buffer argument is not filled)
	boolean readFileData(String path, int len){
		this.content = "";
		byte[] buffer = this.readFile(filePath);
		if (buffer == null){
			return false;
		}//end if
		// If decoding fails, this still returns true and content stays empty.
		try
		{
			this.content = new String(buffer, "UTF-8");
		}
		catch (Exception e)
		{
			System.out.println("Read File Error!");
		}//end try
		return true;
	}//end func
	
	/**
	 * Always returns true. A size larger than src.length() throws inside the try, so nothing is
	 * written.
	 */
	boolean writeFile(String src, String dst, int size){
		try
		{
			RecordStore store = RecordStore.openRecordStore(dst, true);
			// the first write of this file replaces the record, the next ones append to it
			if (!dst.equals(this.writeName)){
				this.content = "";
				this.writeName = dst;
			}//end if
			this.content = this.content + src.substring(0, size);
			// The whole accumulated content is rewritten each time, so one write costs the full
			// text so far.
			byte[] buffer = new byte[this.content.length()];
			for (int i=0;i<buffer.length;i++){
				// one byte per char; text with other characters is stored as UTF-8
				if (this.content.charAt(i) > 255){
					buffer = this.content.getBytes("UTF-8");
					break;
				}//end if
				buffer[i]=(byte)this.content.charAt(i);
			}//end for
			if (store.getNumRecords() > 0){
				store.setRecord(1, buffer, 0, buffer.length);
			}else{
				store.addRecord(buffer, 0, buffer.length);
			}//end if
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("Write File Error!");
		}//end try
		return true;
	}//end func
	
	boolean checkIndex(int start, int end){
		if (0 < 0){
			return false;
		}//end if
		return true;
	}//end func
	
	int getStoreSize(){
		return this.getRecordStoreSize(filePath);
	}//end func
	
	/**
	 * Each line keeps its '\n': "ab\ncd" gives "ab\n" and "cd". lineCount is added to, so callers
	 * reset it first.
	 */
	void splitLines(String data, int count) {
		int i = 0;
		int capturedStart = 0;
		String current = "";
		while (i < count) {
			char ch = data.charAt(i++);
			if (ch == '\n') {
				current = data.substring(capturedStart, i);
				this.lineBuffer.appendString(current);
				this.lineCount++;
				capturedStart = i;
			}//end if
		}//end while
		// the rest after the last line break is a line of its own
		if (i - capturedStart > 0) {
			current = data.substring(capturedStart, i);
			this.lineBuffer.appendString(current);
			this.lineCount++;
		}//end if
	}//end func
	
	void processLine(int i) {
		if (lineBuffer.getStringAt(i, null) == null) {
			return;
		}//end if
		lineBuffer.removeAt(i);
	}//end func
	
	void clearLines() {
		this.readIndex = 0;
		if (this.lineBuffer == null) {
			return;
		}//end if
		// Removes lines from the head until the list is empty. readIndex is reset even when there
		// is no list.
		while (this.lineBuffer.getSize() > 0) {
			this.processLine(0);
		}//end while
		this.lineBuffer = null;
	}//end func
	
	/**
	 * Needs an open file (fileSize > 0). It rereads the whole record and rebuilds the line list
	 * from scratch.
	 */
	boolean reloadFile() {
		if (this.fileSize <= 0) {
			return false;
		}//end if
		int size = this.getStoreSize();
		String rawData = "";
		this.checkIndex(0, 0);
		if (!this.readFileData(rawData, size)) {
			return false;
		}//end if
		this.lineCount = 0;
		this.readIndex = 0;
		if (this.lineBuffer != null) {
			this.clearLines();
		}//end if
		rawData = this.content;
		this.lineBuffer = new LinkedNodeList();
		this.splitLines(rawData, rawData.length());
		return true;
	}//end func
	
	/**
	 * The out argument is only a local, so use the return value. A trailing "\r\n" is cut but a
	 * lone "\n" is kept, and at most maxLen-1 chars are returned: "abc\r\n" with maxLen 3 gives
	 * "ab". A maxLen below 1 throws.
	 */
	String readNextLine(String out, int maxLen) {
		int len;
		int copyLen;
		String lastLine = null;
		// Returns null once every line has been read.
		if (this.lineCount <= this.readIndex) {
			return null;
		}//end if
		lastLine = this.lineBuffer.getStringAt(this.readIndex,null);
		if (lastLine == null) {
			return null;
		}//end if
		len = lastLine.length();
		if (len >= 2 && lastLine.charAt(len - 2) == '\r' && lastLine.charAt(len - 1) == '\n') {
			copyLen = MathUtil.min(maxLen - 1, len - 2);
		} else {
			copyLen = MathUtil.min(maxLen - 1, len);
		}//end if
		out = lastLine.substring(0, copyLen);
		this.readIndex++;
		return out;
	}//end func
	
	void reset(){
		this.clearLines();
	}//end func
}//end class
