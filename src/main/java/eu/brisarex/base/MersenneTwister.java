package eu.brisarex.base;

import java.nio.ByteBuffer;

/**
 * A 32-bit Mersenne Twister with a state of 624 ints. Call setSeed or readState before drawing
 * numbers.
 */
public class MersenneTwister {

	protected int index;
	protected int state[] = new int[624];

	public MersenneTwister() {
		super();
	}

	public MersenneTwister(long seed) {
		this();
		setSeed(seed);
	}

	/**
	 * The state is written as index plus 624 ints, 2500 bytes in all. readState expects exactly
	 * this layout.
	 */
	public void writeState(ByteBuffer buffer) {
		buffer.putInt(index);
		for (int i = 0, n = state.length; i < n; i++) buffer.putInt(state[i]);
	}

	public void readState(ByteBuffer buffer) {
		index = buffer.getInt();
		for (int i = 0, n = state.length; i < n; i++) state[i] = buffer.getInt();
	}

	public int nextInt(int limit) {
		// Dropping the top bit makes the value non-negative before the modulo. limit must be
		// positive, because 0 throws ArithmeticException.
		return (nextRaw() >>> 1) % limit;
	}

	public int nextRaw() {
		int y;
		// An index of 624 means every state word has been used.
		if (index == 624) {
			int mag01[] = { 0, 0x9908b0df };

			// generate 624 dwords, which is the entire state, and store them into the state member array;
			// the first new word is returned right away
			index = 1;
			int next = state[0];
			int kk = 0;
			// 227 is 624 - 397. The first loop reads ahead inside the array, and the second wraps
			// around by subtracting 624.
			for (; kk < 227; kk++) {
				y = next & 0x80000000;
				next = state[kk + 1];
				state[kk] = state[kk + 397] ^ ((y | (next & 0x7fffffff)) >>> 1) ^ mag01[next & 1];
			}
			for (; kk < 623; kk++) {
				y = next & 0x80000000;
				next = state[kk + 1];
				state[kk] = state[kk + 397 - 624] ^ ((y | (next & 0x7fffffff)) >>> 1) ^ mag01[next & 1];
			}
			y = state[0];
			state[623] = state[396] ^ (((next & 0x80000000) | (y & 0x7fffffff)) >>> 1) ^ mag01[y & 1];
		} else {
			y = state[index++];
		}

		// convert the current state value to some random bits
		// that will then be returned
		y ^= (y >>> 11);
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= (y >>> 18);
		return y;
	}

	public void setSeed(long seed) {
		// A zero seed becomes 4357 and the low bit is forced on. Seeds 2 and 3 therefore give the
		// same sequence, since 2 | 1 = 3.
		if (seed == 0) seed = 4357;
		seed |= 1;
		seed &= 0xffffffffL;
		for (int i = 0; i < 624; i++) {
			state[i] = (int) seed;
			seed = (seed * 69069) & 0xffffffffL;
		}
		// Setting the index to 624 forces a full regeneration on the first nextRaw.
		index = 624;
	}

}
