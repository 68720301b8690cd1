/*
 * Mutable holder of hour, minute and second as floats, with a copy constructor, value equality and
 * reset to zero.
 */
package com.brilevan.sevenartlib;

public final class AbstractTime {
	
	public float hourValue;
	public float minuteValue;
	public float secondValue;
	
	public AbstractTime() { reset(); }
	
	public AbstractTime(float hourValue, float minuteValue, float secondValue) {
		this.hourValue = hourValue;
		this.minuteValue = minuteValue;
		this.secondValue = secondValue;
	}

	public AbstractTime(AbstractTime abstractTime) {
		this.hourValue = abstractTime.hourValue;
		this.minuteValue = abstractTime.minuteValue;
		this.secondValue = abstractTime.secondValue;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AbstractTime)) {
			return false;
		}
		AbstractTime abstractTime = (AbstractTime) o;
		
		// Exact float comparison, so 0.0 matches -0.0 and a NaN field makes two distinct objects
		// unequal.
		return this.secondValue == abstractTime.secondValue && this.minuteValue == abstractTime.minuteValue && this.hourValue == abstractTime.hourValue;
	}
	
	@Override
	public int hashCode() {
		// Always throws, so instances cannot serve as keys in hash-based collections such as
		// HashMap or HashSet.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toString() { 
		return "[" + hourValue + ":" + minuteValue + ":" + secondValue + "]"; 
	}

	public void reset() {
		this.secondValue = 0.0F;
		this.minuteValue = 0.0F;
		this.hourValue = 0.0F;
	}
}
