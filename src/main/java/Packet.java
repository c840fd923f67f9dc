/**
 * Carries a BytePair header and a data byte array that starts one byte long.
 */
class Packet {
	BytePair header;
	byte[] data = new byte[1];
}
