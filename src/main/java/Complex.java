/**
 * Complex number with the operations the Mie code uses. Each operation returns a new value.
 */
public class Complex {

	private final double re;
	private final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public double real() {
		return re;
	}

	public double imag() {
		return im;
	}

	// modulus |z|
	public double mod() {
		// hypot avoids the overflow and underflow of squaring re and im directly.
		return Math.hypot(re, im);
	}

	public Complex conj() {
		return new Complex(re, -im);
	}

	public Complex plus(Complex b) {
		return new Complex(re + b.re, im + b.im);
	}

	public Complex minus(Complex b) {
		return new Complex(re - b.re, im - b.im);
	}

	public Complex times(Complex b) {
		return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
	}

	public Complex div(Complex b) {
		// A zero divisor gives den = 0, so both parts come out infinite or NaN; nothing throws.
		double den = b.re * b.re + b.im * b.im;
		return new Complex((re * b.re + im * b.im) / den, (im * b.re - re * b.im) / den);
	}
}
