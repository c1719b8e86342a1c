/**
 * T-matrix calculation (Waterman's extended boundary condition method, after M. I. Mishchenko)
 * for randomly oriented spheroids (np = -1, eps = A/B) and finite circular cylinders (np = -2,
 * eps = D/L). Radii are equal-volume-sphere radii, in the unit of lam. The orientation average
 * is analytical in the azimuth of the particle axis and an exact Gauss quadrature in its polar
 * angle. nonsp leaves the results in the static fields that the Calculate handler of TestNewGUI
 * reads, in the conventions of its sphere path.
 */
public class tmdnew {

	/**
	 * Results of the last nonsp that converged, indexed by scattering angle in whole degrees,
	 * 0..180.
	 */
	static double[] ss11 = new double[181];
	static double[] ss12 = new double[181];
	static double[] ss33 = new double[181];
	static double[] ss34 = new double[181];
	static double cextin, csca, cabsin, walb, asymm;

	// Largest number of multipoles, and Gauss points per multipole at the start.
	static final int NPN1 = 100;
	static final int NDGS = 2;

	static double wavek, mr, mi, eps;
	static int np, nmax, ngauss;
	// Surface points: cos(theta), weights, r and r'/r, and the Bessel functions j_n, y_n and
	// (x j_n)'/x, (x y_n)'/x at k r, and j_n, (x j_n)'/x at m k r (real and imaginary parts).
	static double[] xq, wq, rq, drq;
	static double[][] jk, yk, djk, dyk, jmr, jmi, djmr, djmi;
	// T-matrix of the last tmatr call, 2 blocks of multipoles n = max(m,1)..nmax each side.
	static double[][] tr, ti;

	/**
	 * Averages over the sizes: nkmax + 2 Gauss points on [r1, r2] weighted by TestNewGUI.dstn
	 * (ndistr 1 gamma, 2 normal, 3 lognormal; axi the modal radius, b the alfa or sigma).
	 * ddelt is the accuracy of the convergence in the number of multipoles and surface points.
	 */
	static void nonsp(double mrr, double mri, int ndistr, double axi, double r1, double r2, double b, double eps, double ddelt, int nkmax, int np, double lam) {
		// The parameters go into static fields that vary, tmatr and average read, so only one call
		// may run at a time.
		tmdnew.mr = mrr;
		tmdnew.mi = mri;
		tmdnew.eps = eps;
		tmdnew.np = np;
		wavek = 2 * Math.PI / lam;
		// Cleared first, so when convergence fails below, the fields hold zeros rather than the
		// previous results.
		cextin = csca = cabsin = walb = asymm = 0.0;
		for (int i = 0; i < 181; i++) {
			ss11[i] = ss12[i] = ss33[i] = ss34[i] = 0.0;
		}
		// nkmax + 2 radii. Each weight is the distribution value times the Gauss weight, and wt[i]
		// / sum below makes the weights add to 1.
		double[][] size = gauss(nkmax + 2, r1, r2);
		int nk = size[0].length;
		double[] wt = new double[nk];
		double sum = 0.0;
		for (int i = 0; i < nk; i++) {
			wt[i] = TestNewGUI.dstn(1, r1, r2, size[0][i], 0.0, ndistr, axi, b, b, axi) * size[1][i];
			sum += wt[i];
		}
		// The numbers of multipoles and surface points converged for the largest radius serve
		// every radius of the distribution.
		if (!converge(r2, ddelt)) {
			System.err.println("tmdnew: no convergence for radius " + r2 + " with accuracy " + ddelt);
			return;
		}
		// The 181 angles of the result and, after them, Gauss points in cos(angle) for the
		// asymmetry parameter, exact for F11, a polynomial of degree 2 nmax.
		int nt = 181 + nmax + 2;
		// nmax + 2 points are exact up to degree 2 nmax + 3, which covers F11 times cos, of degree
		// 2 nmax + 1.
		double[][] gth = gauss(nmax + 2, -1.0, 1.0);
		double[] cth = new double[nt];
		for (int j = 0; j < nt; j++) {
			cth[j] = j < 181 ? Math.cos(j * Math.PI / 180.0) : gth[0][j - 181];
		}
		// Sixteen helicity products, index 4 h1 + h2, at every angle, summed over the radii by
		// average.
		double[][] pr = new double[16][nt], pi = new double[16][nt];
		double ext = 0.0, sca = 0.0;
		for (int i = 0; i < nk; i++) {
			// Every radius reuses the nmax and ngauss that converge set for r2; vary only rebuilds
			// the surface points.
			vary(size[0][i]);
			double[] c = average(wt[i] / sum, cth, pr, pi);
			ext += wt[i] / sum * c[0];
			sca += wt[i] / sum * c[1];
		}
		double f0 = 0.0, g = 0.0, gn = 0.0;
		for (int j = 0; j < nt; j++) {
			double[] p1111 = product(0, 0, pr, pi, j), p1212 = product(1, 1, pr, pi, j), p2121 = product(2, 2, pr, pi, j), p2222 = product(3, 3, pr, pi, j);
			double f11 = 0.5 * (p1111[0] + p1212[0] + p2121[0] + p2222[0]);
			// Points past 181 feed only the asymmetry integral and are not stored.
			if (j >= 181) {
				g += gth[1][j - 181] * f11 * cth[j];
				gn += gth[1][j - 181] * f11;
				continue;
			}
			// j = 0 is the forward direction and comes first, so f0 is set before any division by
			// it, and ss11[0] is 1.
			if (j == 0) {
				f0 = f11;
			}
			double f12 = 0.5 * (p1111[0] - p1212[0] + p2121[0] - p2222[0]);
			double[] p1122 = product(0, 3, pr, pi, j);
			double f33 = p1122[0] + product(1, 2, pr, pi, j)[0];
			double f34 = p1122[1] + product(2, 1, pr, pi, j)[1];
			ss11[j] = f11 / f0;
			// ss12 is -F12 / F11, the degree of linear polarization for unpolarized incident
			// light.
			ss12[j] = -f12 / f11;
			ss33[j] = f33 / f11;
			ss34[j] = f34 / f11;
		}
		// These are cross sections in the unit of lam squared, not efficiencies; average has
		// already applied 2 pi / k^2.
		cextin = ext;
		csca = sca;
		cabsin = cextin - csca;
		walb = csca / cextin;
		// g and gn use the same weights, so the scale of F11 cancels in the ratio.
		asymm = g / gn;
	}

	/**
	 * Element a of the linear amplitude matrix (0: theta-theta, 1: theta-phi, 2: phi-theta, 3:
	 * phi-phi) times the conjugate of element c, averaged, from the helicity products at angle j.
	 * The bases are joined by e(+-) = (e(theta) +- i e(phi)) / sqrt 2.
	 */
	static double[] product(int a, int c, double[][] pr, double[][] pi, int j) {
		// U[lam][q] and V[p][mu] split into real and imaginary parts; index 0 of lam or mu means
		// +1, as in the helicity index.
		double[][] ur = { { 1, 0 }, { 1, 0 } }, ui = { { 0, -1 }, { 0, 1 } };
		double[][] vr = { { 1, 1 }, { 0, 0 } }, vi = { { 0, 0 }, { 1, -1 } };
		double re = 0.0, im = 0.0;
		for (int h1 = 0; h1 < 4; h1++) {
			// factor V[p][mu] U[lam][q] of element a, and the same of element c
			double k1r = vr[a / 2][h1 / 2] * ur[h1 % 2][a % 2] - vi[a / 2][h1 / 2] * ui[h1 % 2][a % 2];
			double k1i = vr[a / 2][h1 / 2] * ui[h1 % 2][a % 2] + vi[a / 2][h1 / 2] * ur[h1 % 2][a % 2];
			for (int h2 = 0; h2 < 4; h2++) {
				double k2r = vr[c / 2][h2 / 2] * ur[h2 % 2][c % 2] - vi[c / 2][h2 / 2] * ui[h2 % 2][c % 2];
				double k2i = vr[c / 2][h2 / 2] * ui[h2 % 2][c % 2] + vi[c / 2][h2 / 2] * ur[h2 % 2][c % 2];
				// kr + i ki is k1 times the conjugate of k2, matching the conjugated S(h2) in the
				// stored products.
				double kr = k1r * k2r + k1i * k2i, ki = k1i * k2r - k1r * k2i;
				re += kr * pr[h1 * 4 + h2][j] - ki * pi[h1 * 4 + h2][j];
				im += kr * pi[h1 * 4 + h2][j] + ki * pr[h1 * 4 + h2][j];
			}
		}
		// Each amplitude carries two 1/sqrt 2 basis factors, so a product of two amplitudes
		// carries 1/4.
		return new double[] { re / 4, im / 4 };
	}

	/**
	 * Finds nmax, then ngauss, for the equal-volume radius a: each grows until the extinction and
	 * scattering sums of the m = 0 T-matrix change by no more than ddelt.
	 */
	static boolean converge(double a, double ddelt) {
		double x = wavek * a;
		double[] q1 = { 0.0, 0.0 };
		boolean ok = false;
		// With lam = 0.6283185307, wavek is 10, so a = 1 gives x = 10 and a start of 10 + 4.05 *
		// 2.154 = 18. The first pass compares against zero sums, a change of 1, so it passes only
		// when ddelt >= 1.
		for (nmax = Math.max(4, (int) (x + 4.05 * Math.cbrt(x))); nmax <= NPN1 && !ok; nmax++) {
			ngauss = nmax * NDGS;
			ok = changed(a, q1) <= ddelt;
		}
		// The loop increments after the passing test, so this steps back; when nothing passes,
		// nmax ends at NPN1.
		nmax--;
		if (!ok) {
			return false;
		}
		ok = false;
		// q1 still holds the sums at the converged nmax with ngauss = NDGS * nmax, so the first
		// step is measured from there. There are at most 3 * NPN1 = 300 points.
		for (ngauss = nmax * NDGS + 1; ngauss <= 3 * NPN1 && !ok; ngauss++) {
			ok = changed(a, q1) <= ddelt;
		}
		// Same step back as for nmax. On failure ngauss is left at 300 and false is returned.
		ngauss--;
		return ok;
	}

	// The larger relative change of the m = 0 extinction and scattering sums from q1, which then
	// takes the new sums.
	static double changed(double a, double[] q1) {
		vary(a);
		tmatr(0);
		double ext = 0.0, sca = 0.0;
		// For m = 0 the multipoles start at n = 1. So n sits at row n - 1 for the first kind of
		// wave and at n - 1 + nmax for the second.
		for (int n = 1; n <= nmax; n++) {
			int k = n - 1, kk = k + nmax;
			ext += (2 * n + 1) * (tr[k][k] + tr[kk][kk]);
			sca += (2 * n + 1) * (tr[k][k] * tr[k][k] + ti[k][k] * ti[k][k] + tr[kk][kk] * tr[kk][kk] + ti[kk][kk] * ti[kk][kk]);
		}
		double d = Math.max(Math.abs((q1[0] - ext) / ext), Math.abs((q1[1] - sca) / sca));
		q1[0] = ext;
		q1[1] = sca;
		return d;
	}

	/**
	 * Surface points of the particle of equal-volume radius a and the Bessel functions on them.
	 * The cylinder's points are split at the edge between the side and the end faces.
	 */
	static void vary(double a) {
		int ng = 2 * ngauss;
		if (np == -2) {
			// The edge lies where tan(theta) = rc / h = eps. ng1 points go on [-1, edge] and the
			// rest on [edge, 0], so no Gauss rule spans the kink in r.
			int ng1 = ngauss / 2;
			double xx = -Math.cos(Math.atan(eps));
			double[][] g1 = gauss(ng1, -1.0, xx), g2 = gauss(ngauss - ng1, xx, 0.0);
			xq = new double[ng];
			wq = new double[ng];
			for (int i = 0; i < ngauss; i++) {
				xq[i] = i < ng1 ? g1[0][i] : g2[0][i - ng1];
				wq[i] = i < ng1 ? g1[1][i] : g2[1][i - ng1];
				// The second half mirrors the first through the equator. Points never fall at 0 or
				// +-1, where c or s in the divisions below would vanish.
				xq[ng - 1 - i] = -xq[i];
				wq[ng - 1 - i] = wq[i];
			}
		} else {
			double[][] g = gauss(ng, -1.0, 1.0);
			xq = g[0];
			wq = g[1];
		}
		rq = new double[ng];
		drq = new double[ng];
		jk = new double[ng][nmax + 1];
		yk = new double[ng][nmax + 1];
		djk = new double[ng][nmax + 1];
		dyk = new double[ng][nmax + 1];
		jmr = new double[ng][nmax + 1];
		jmi = new double[ng][nmax + 1];
		djmr = new double[ng][nmax + 1];
		djmi = new double[ng][nmax + 1];
		double[] dummy = new double[nmax + 1];
		for (int i = 0; i < ng; i++) {
			double c = xq[i], s = Math.sqrt(1.0 - c * c);
			if (np == -2) {
				// h is the half-length. Equal volume, pi rc^2 2h = 4/3 pi a^3 with rc = eps h,
				// gives h^3 = 2 a^3 / (3 eps^2).
				double h = a * Math.cbrt(2.0 / (3.0 * eps * eps)), rc = h * eps;
				// the side r = rc / sin, or an end face r = h / |cos|
				if (s / Math.abs(c) > rc / h) {
					rq[i] = rc / s;
					drq[i] = -c / s;
				} else {
					rq[i] = h / Math.abs(c);
					drq[i] = s / c;
				}
			} else {
				// r is a cbrt(eps) at the equator and a cbrt(eps) / eps on the axis, which keeps
				// the volume of radius a. At eps = 1, r = a and drq = 0.
				double rr = 1.0 / (s * s + eps * eps * c * c);
				rq[i] = a * Math.cbrt(eps) * Math.sqrt(rr);
				// drq is d(ln r)/dtheta.
				drq[i] = rr * c * s * (eps * eps - 1.0);
			}
			double kr = wavek * rq[i];
			// The argument is real, so the imaginary parts land in dummy and are discarded.
			cjb(kr, 0.0, jk[i], dummy, djk[i], dummy);
			ryb(kr, yk[i], dyk[i]);
			cjb(mr * kr, mi * kr, jmr[i], jmi[i], djmr[i], djmi[i]);
		}
	}

	/**
	 * T-matrix block of azimuthal order m, T = -RgQ Q^-1, into tr and ti. Rows and columns run
	 * over the n of the first kind of wave, then over the n of the second.
	 */
	static void tmatr(int m) {
		// Multipoles run from n = m1 to nmax, nm of them. Vector waves have no n = 0 term, hence
		// m1 >= 1.
		int m1 = Math.max(m, 1), nm = nmax - m1 + 1, ng = xq.length;
		double[][] d1 = new double[ng][], d2 = new double[ng][nmax + 1];
		double[] ds = new double[ng], dss = new double[ng], wr = new double[ng], ddr = new double[ng], drr = new double[ng], dri = new double[ng];
		for (int i = 0; i < ng; i++) {
			// d1 holds d^n_0m; d2 gets its theta derivative from d^n_1m and d^n_-1m.
			d1[i] = wigd(0, m, xq[i], nmax);
			double[] dp = wigd(1, m, xq[i], nmax), dm = wigd(-1, m, xq[i], nmax);
			for (int n = 1; n <= nmax; n++) {
				// d/dtheta of d^n_0m
				d2[i][n] = 0.5 * Math.sqrt(n * (n + 1.0)) * (dp[n] - dm[n]);
			}
			// 1/sin(theta), finite because the Gauss points never reach +-1.
			double s = 1.0 / Math.sqrt(1.0 - xq[i] * xq[i]);
			wr[i] = wq[i] * rq[i] * rq[i];
			// ds and dss carry the factor m, so for m = 0 the integrals 11 and 22 vanish.
			ds[i] = s * m * wr[i];
			dss[i] = s * s * m * m;
			// drr + i dri = 1 / (m k r) with m = mr + i mi, written as conj(m) / |m|^2.
			double kr = wavek * rq[i], v = 1.0 / ((mr * mr + mi * mi) * kr);
			ddr[i] = 1.0 / kr;
			drr[i] = mr * v;
			dri[i] = -mi * v;
		}
		double[][] qr = new double[2 * nm][2 * nm], qi = new double[2 * nm][2 * nm];
		double[][] gr = new double[2 * nm][2 * nm], gi = new double[2 * nm][2 * nm];
		for (int n1 = m1; n1 <= nmax; n1++) {
			double an1 = n1 * (n1 + 1.0);
			for (int n2 = m1; n2 <= nmax; n2++) {
				double an2 = n2 * (n2 + 1.0);
				// real and imaginary parts of the integrals 11, 12, 21, 22 with h_n (a) and j_n (g)
				double[] ar = new double[4], ai = new double[4], agr = new double[4], agi = new double[4];
				for (int i = 0; i < ng; i++) {
					double j1 = jk[i][n1], y1 = yk[i][n1], dj1 = djk[i][n1], dy1 = dyk[i][n1];
					double jr2 = jmr[i][n2], ji2 = jmi[i][n2], djr2 = djmr[i][n2], dji2 = djmi[i][n2];
					// The b terms pair j_n(m k r) with h_n(k r) = j_n + i y_n and build Q. The c
					// terms use j_n(k r) alone and build RgQ.
					double c1r = jr2 * j1, c1i = ji2 * j1, b1r = c1r - ji2 * y1, b1i = c1i + jr2 * y1;
					double c2r = jr2 * dj1, c2i = ji2 * dj1, b2r = c2r - ji2 * dy1, b2i = c2i + jr2 * dy1;
					double c3r = ddr[i] * c1r, c3i = ddr[i] * c1i, b3r = ddr[i] * b1r, b3i = ddr[i] * b1i;
					double c4r = djr2 * j1, c4i = dji2 * j1, b4r = c4r - dji2 * y1, b4i = c4i + djr2 * y1;
					double c5r = c1r * drr[i] - c1i * dri[i], c5i = c1i * drr[i] + c1r * dri[i];
					double b5r = b1r * drr[i] - b1i * dri[i], b5i = b1i * drr[i] + b1r * dri[i];
					double c6r = djr2 * dj1, c6i = dji2 * dj1, b6r = c6r - dji2 * dy1, b6i = c6i + djr2 * dy1;
					double c7r = ddr[i] * c4r, c7i = ddr[i] * c4i, b7r = ddr[i] * b4r, b7i = ddr[i] * b4i;
					double c8r = c2r * drr[i] - c2i * dri[i], c8i = c2i * drr[i] + c2r * dri[i];
					double b8r = b2r * drr[i] - b2i * dri[i], b8i = b2i * drr[i] + b2r * dri[i];
					double a11 = d1[i][n1] * d1[i][n2], a12 = d1[i][n1] * d2[i][n2], a21 = d2[i][n1] * d1[i][n2], a22 = d2[i][n1] * d2[i][n2];
					double e1 = ds[i] * (a12 + a21), f1 = wr[i] * (a11 * dss[i] + a22);
					double f2 = wr[i] * drq[i] * an1 * a12, f3 = wr[i] * drq[i] * an2 * a21;
					double e2 = ds[i] * drq[i] * a11 * an1, e3 = ds[i] * drq[i] * a11 * an2;
					ar[0] += e1 * b1r;
					ai[0] += e1 * b1i;
					agr[0] += e1 * c1r;
					agi[0] += e1 * c1i;
					ar[1] += f1 * b2r + f2 * b3r;
					ai[1] += f1 * b2i + f2 * b3i;
					agr[1] += f1 * c2r + f2 * c3r;
					agi[1] += f1 * c2i + f2 * c3i;
					ar[2] += f1 * b4r + f3 * b5r;
					ai[2] += f1 * b4i + f3 * b5i;
					agr[2] += f1 * c4r + f3 * c5r;
					agi[2] += f1 * c4i + f3 * c5i;
					ar[3] += e1 * b6r + e2 * b7r + e3 * b8r;
					ai[3] += e1 * b6i + e2 * b7i + e3 * b8i;
					agr[3] += e1 * c6r + e2 * c7r + e3 * c8r;
					agi[3] += e1 * c6i + e2 * c7i + e3 * c8i;
				}
				double an12 = 0.5 * Math.sqrt((2 * n1 + 1.0) * (2 * n2 + 1.0) / (an1 * an2));
				int k1 = n1 - m1, k2 = n2 - m1;
				qblock(qr, qi, k1, k2, nm, ar, ai, an12);
				qblock(gr, gi, k1, k2, nm, agr, agi, an12);
			}
		}
		// T = -RgQ Q^-1
		invert(qr, qi);
		int dim = 2 * nm;
		tr = new double[dim][dim];
		ti = new double[dim][dim];
		for (int i = 0; i < dim; i++) {
			for (int j = 0; j < dim; j++) {
				double sr = 0.0, si = 0.0;
				for (int l = 0; l < dim; l++) {
					sr += gr[i][l] * qr[l][j] - gi[i][l] * qi[l][j];
					si += gr[i][l] * qi[l][j] + gi[i][l] * qr[l][j];
				}
				tr[i][j] = -sr;
				ti[i][j] = -si;
			}
		}
	}

	// The four elements of Q (or RgQ) for multipoles k1, k2 from the integrals 11, 12, 21, 22.
	static void qblock(double[][] qr, double[][] qi, int k1, int k2, int nm, double[] ar, double[] ai, double an12) {
		// -A11, -i A12, i A21, -A22
		double t11r = -ar[0] * an12, t11i = -ai[0] * an12;
		double t12r = ai[1] * an12, t12i = -ar[1] * an12;
		double t21r = -ai[2] * an12, t21i = ar[2] * an12;
		double t22r = -ar[3] * an12, t22i = -ai[3] * an12;
		qr[k1][k2] = mr * t21r - mi * t21i + t12r;
		qi[k1][k2] = mr * t21i + mi * t21r + t12i;
		qr[k1][k2 + nm] = mr * t11r - mi * t11i + t22r;
		qi[k1][k2 + nm] = mr * t11i + mi * t11r + t22i;
		qr[k1 + nm][k2] = mr * t22r - mi * t22i + t11r;
		qi[k1 + nm][k2] = mr * t22i + mi * t22r + t11i;
		qr[k1 + nm][k2 + nm] = mr * t12r - mi * t12i + t21r;
		qi[k1 + nm][k2 + nm] = mr * t12i + mi * t12r + t21i;
	}

	// Inverts a complex matrix in place (Gauss-Jordan with partial pivoting).
	static void invert(double[][] ar, double[][] ai) {
		int n = ar.length;
		// perm[c] records the row swapped into place c; the swap is undone at the end as a column
		// swap.
		int[] perm = new int[n];
		for (int c = 0; c < n; c++) {
			int p = c;
			for (int i = c + 1; i < n; i++) {
				if (Math.hypot(ar[i][c], ai[i][c]) > Math.hypot(ar[p][c], ai[p][c])) {
					p = i;
				}
			}
			perm[c] = p;
			double[] t = ar[c]; ar[c] = ar[p]; ar[p] = t;
			t = ai[c]; ai[c] = ai[p]; ai[p] = t;
			double den = ar[c][c] * ar[c][c] + ai[c][c] * ai[c][c];
			double pr = ar[c][c] / den, pi = -ai[c][c] / den;
			// Setting the pivot to 1 before scaling the row leaves 1/pivot in its place, which
			// builds the inverse inside ar and ai.
			ar[c][c] = 1.0;
			ai[c][c] = 0.0;
			for (int j = 0; j < n; j++) {
				double r = ar[c][j] * pr - ai[c][j] * pi;
				ai[c][j] = ar[c][j] * pi + ai[c][j] * pr;
				ar[c][j] = r;
			}
			for (int i = 0; i < n; i++) {
				if (i == c) {
					continue;
				}
				double fr = ar[i][c], fi = ai[i][c];
				// Zeroing the entry before the update leaves -f / pivot there, the entry of the
				// inverse.
				ar[i][c] = 0.0;
				ai[i][c] = 0.0;
				for (int j = 0; j < n; j++) {
					ar[i][j] -= fr * ar[c][j] - fi * ai[c][j];
					ai[i][j] -= fr * ai[c][j] + fi * ar[c][j];
				}
			}
		}
		// Column swaps in the reverse order of the row swaps give the inverse of the original,
		// unpermuted matrix.
		for (int c = n - 1; c >= 0; c--) {
			int p = perm[c];
			for (int i = 0; i < n; i++) {
				double t = ar[i][c]; ar[i][c] = ar[i][p]; ar[i][p] = t;
				t = ai[i][c]; ai[i][c] = ai[i][p]; ai[i][p] = t;
			}
		}
	}

	/**
	 * All T-matrix blocks m = 0..nmax of the converged particle. It adds w times the orientation
	 * averaged products <S(h1) S(h2)*> of the helicity amplitudes at the angles with cosines cth
	 * into pr, pi (index 4 h1 + h2, helicity h = 2 (mu == -1) + (lambda == -1)) and returns the
	 * extinction and scattering cross sections.
	 */
	static double[] average(double w, double[] cth, double[][] pr, double[][] pi) {
		int nn = nmax, nt = cth.length;
		// c(n,n') T^(mu lam)_m(n,n') with c = i^(n'-n) sqrt((2n+1)(2n'+1)) for m = 0..nmax;
		// the block of -m is that of m with both helicities reversed
		double[][][][] hr = new double[nn + 1][4][nn + 1][nn + 1], hi = new double[nn + 1][4][nn + 1][nn + 1];
		double ext = 0.0, sca = 0.0;
		for (int m = 0; m <= nn; m++) {
			tmatr(m);
			int m1 = Math.max(m, 1), nm = nn - m1 + 1;
			// f = 2 for m > 0 counts the block of -m, whose diagonal and squared entries are the
			// same.
			double f = m == 0 ? 1.0 : 2.0;
			for (int k1 = 0; k1 < nm; k1++) {
				for (int k2 = 0; k2 < nm; k2++) {
					int n1 = k1 + m1, n2 = k2 + m1;
					double[] br = { tr[k1][k2], tr[k1][k2 + nm], tr[k1 + nm][k2], tr[k1 + nm][k2 + nm] };
					double[] bi = { ti[k1][k2], ti[k1][k2 + nm], ti[k1 + nm][k2], ti[k1 + nm][k2 + nm] };
					for (int l = 0; l < 4; l++) {
						sca += f * (br[l] * br[l] + bi[l] * bi[l]);
					}
					if (k1 == k2) {
						ext += f * (br[0] + br[3]);
					}
					// Java's % keeps the sign of the dividend, hence the + 4. For example, n2 - n1
					// = -1 gives p = 3 and c = -i.
					int p = ((n2 - n1) % 4 + 4) % 4;
					double cr = p == 0 ? 1 : p == 2 ? -1 : 0, ci = p == 1 ? 1 : p == 3 ? -1 : 0;
					double c = Math.sqrt((2 * n1 + 1.0) * (2 * n2 + 1.0));
					for (int h = 0; h < 4; h++) {
						double mu = h < 2 ? 1 : -1, lam = h % 2 == 0 ? 1 : -1;
						// lam signs the columns of the second kind of wave, and mu signs the rows.
						double sr = br[0] + lam * br[1] + mu * br[2] + mu * lam * br[3];
						double si = bi[0] + lam * bi[1] + mu * bi[2] + mu * lam * bi[3];
						hr[m][h][n1][n2] = c * (cr * sr - ci * si);
						hi[m][h][n1][n2] = c * (cr * si + ci * sr);
					}
				}
			}
		}
		// d^n_(mu m)(Theta) at the angles, mu = 1, -1
		double[][][][] dth = new double[2][2 * nn + 1][nt][];
		for (int m = -nn; m <= nn; m++) {
			for (int j = 0; j < nt; j++) {
				dth[0][m + nn][j] = wigd(1, m, cth[j], nn);
				dth[1][m + nn][j] = wigd(-1, m, cth[j], nn);
			}
		}
		// The particle axis at polar angle beta: Gauss points in cos(beta), exact for the
		// polynomial of degree 4 nmax that the products are in it.
		double[][] gb = gauss(2 * nn + 2, -1.0, 1.0);
		double[][] sr = new double[4][(2 * nn + 1) * nt], si = new double[4][(2 * nn + 1) * nt];
		for (int b = 0; b < gb[0].length; b++) {
			double[][][] d = new double[2 * nn + 1][2 * nn + 1][];
			for (int m = -nn; m <= nn; m++) {
				for (int k = -nn; k <= nn; k++) {
					d[m + nn][k + nn] = wigd(m, k, gb[0][b], nn);
				}
			}
			for (int h = 0; h < 4; h++) {
				int lam = h % 2 == 0 ? 1 : -1;
				// a_k(n) = sum over n' of d^n'_(lam k)(beta) c T_k(n,n')
				double[][] akr = new double[2 * nn + 1][nn + 1], aki = new double[2 * nn + 1][nn + 1];
				for (int k = -nn; k <= nn; k++) {
					// 3 - h flips both bits of h, reversing both helicities for the block of -k,
					// which is stored under |k|.
					int ka = Math.abs(k), hk = k < 0 ? 3 - h : h;
					double[] dl = d[lam + nn][k + nn];
					for (int n = Math.max(ka, 1); n <= nn; n++) {
						double ar = 0.0, ai = 0.0;
						for (int n2 = Math.max(ka, 1); n2 <= nn; n2++) {
							ar += dl[n2] * hr[ka][hk][n][n2];
							ai += dl[n2] * hi[ka][hk][n][n2];
						}
						akr[k + nn][n] = ar;
						aki[k + nn][n] = ai;
					}
				}
				// amplitude of azimuthal order m at each angle: sum over n and k of
				// d^n_(mu m)(Theta) d^n_(m k)(beta) a_k(n)
				for (int m = -nn; m <= nn; m++) {
					double[] gmr = new double[nn + 1], gmi = new double[nn + 1];
					for (int n = Math.max(Math.abs(m), 1); n <= nn; n++) {
						for (int k = -n; k <= n; k++) {
							gmr[n] += d[m + nn][k + nn][n] * akr[k + nn][n];
							gmi[n] += d[m + nn][k + nn][n] * aki[k + nn][n];
						}
					}
					double[][] dmu = dth[h / 2][m + nn];
					for (int j = 0; j < nt; j++) {
						double vr = 0.0, vi = 0.0;
						for (int n = Math.max(Math.abs(m), 1); n <= nn; n++) {
							vr += dmu[j][n] * gmr[n];
							vi += dmu[j][n] * gmi[n];
						}
						sr[h][(m + nn) * nt + j] = vr;
						si[h][(m + nn) * nt + j] = vi;
					}
				}
			}
			// The average over the azimuth of the axis keeps the pairs of orders with
			// m - lam = m2 - lam2.
			double wb = w * gb[1][b] / 2;
			for (int h1 = 0; h1 < 4; h1++) {
				for (int h2 = 0; h2 < 4; h2++) {
					// dm is lam2 - lam1 taken as +-1 values, so it is 0 or +-2; lam1 = 1 and lam2
					// = -1 give m2 = m - 2.
					int dm = (h2 % 2 == 0 ? 1 : -1) - (h1 % 2 == 0 ? 1 : -1);
					for (int m = -nn; m <= nn; m++) {
						int m2 = m + dm;
						if (m2 < -nn || m2 > nn) {
							continue;
						}
						for (int j = 0; j < nt; j++) {
							int i1 = (m + nn) * nt + j, i2 = (m2 + nn) * nt + j;
							// pr + i pi accumulates S(h1) times the conjugate of S(h2).
							pr[h1 * 4 + h2][j] += wb * (sr[h1][i1] * sr[h2][i2] + si[h1][i1] * si[h2][i2]);
							pi[h1 * 4 + h2][j] += wb * (si[h1][i1] * sr[h2][i2] - sr[h1][i1] * si[h2][i2]);
						}
					}
				}
			}
		}
		double f = 2 * Math.PI / (wavek * wavek);
		// C_ext is -2 pi / k^2 times the real diagonal sum; C_sca is 2 pi / k^2 times the sum of
		// |T|^2.
		return new double[] { -f * ext, f * sca };
	}

	/**
	 * Wigner d^n_mk(theta) for n = 0..nn at x = cos(theta), by the upward recursion in n from
	 * n = max(|m|,|k|).
	 */
	static double[] wigd(int m, int k, double x, int nn) {
		double[] d = new double[nn + 1];
		int j = Math.max(Math.abs(m), Math.abs(k));
		// All d^n with n below max(|m|,|k|) are zero, so an array with nothing at or above that
		// index stays all zeros.
		if (j > nn) {
			return d;
		}
		// d^j_mk = sign d^j_jq, and d^j_jq = sqrt(C(2j, j+q)) cos(t/2)^(j+q) (-sin(t/2))^(j-q)
		int q;
		double sign = 1.0;
		// Symmetries reduce every case to d^j_(j q). m = -j and k = j pick up a sign; the last
		// case, k = -j, needs none.
		if (m == j) {
			q = k;
		} else if (m == -j) {
			q = -k;
			sign = (j + k) % 2 == 0 ? 1.0 : -1.0;
		} else if (k == j) {
			q = m;
			sign = (m - j) % 2 == 0 ? 1.0 : -1.0;
		} else {
			q = -m;
		}
		double c = Math.sqrt((1.0 + x) / 2.0), s = -Math.sqrt((1.0 - x) / 2.0), binom = 1.0;
		// C(2j, j + q) as a running product; j = 2, q = 0 gives 3 * 4 / 2 = 6.
		for (int i = 1; i <= j - q; i++) {
			binom = binom * (j + q + i) / i;
		}
		d[j] = sign * Math.sqrt(binom) * Math.pow(c, j + q) * Math.pow(s, j - q);
		int n0 = j;
		// For m = k = 0 the first recursion step would divide by n = 0, so d^1_00 = x is seeded
		// and the recursion starts at n = 1.
		if (j == 0 && nn > 0) {
			d[1] = x;
			n0 = 1;
		}
		for (int n = n0; n < nn; n++) {
			// At n = j the factor under the square root is zero, since n equals |m| or |k|.
			double prev = n > j ? d[n - 1] : 0.0;
			d[n + 1] = ((2 * n + 1) * (n * (n + 1.0) * x - m * k) * d[n]
					- (n + 1) * Math.sqrt((n * n - m * m) * (double) (n * n - k * k)) * prev)
					/ (n * Math.sqrt(((n + 1) * (n + 1) - m * m) * (double) ((n + 1) * (n + 1) - k * k)));
		}
		return d;
	}

	// Gauss-Legendre points and weights of order n on [lo, hi].
	static double[][] gauss(int n, double lo, double hi) {
		double[][] g = new double[2][n];
		for (int i = 0; i < n; i++) {
			// Starts from the usual asymptotic root estimate and takes Newton steps on P_n until a
			// step is below 1e-15 or 100 steps pass.
			double z = Math.cos(Math.PI * (i + 0.75) / (n + 0.5)), dp = 1.0;
			for (int it = 0; it < 100; it++) {
				double p0 = 1.0, p1 = z;
				for (int l = 2; l <= n; l++) {
					double p2 = ((2 * l - 1) * z * p1 - (l - 1) * p0) / l;
					p0 = p1;
					p1 = p2;
				}
				dp = n * (z * p1 - p0) / (z * z - 1.0);
				double dz = p1 / dp;
				z -= dz;
				if (Math.abs(dz) < 1e-15) {
					break;
				}
			}
			// z falls as i grows, so the minus sign gives points ascending from lo to hi.
			g[0][i] = (hi + lo) / 2 - (hi - lo) / 2 * z;
			// The weight 2 / ((1 - z^2) P_n'^2) is scaled by (hi - lo) / 2, so the weights sum to
			// hi - lo.
			g[1][i] = (hi - lo) / ((1.0 - z * z) * dp * dp);
		}
		return g;
	}

	/**
	 * Spherical Bessel functions j_n(z) and (z j_n(z))'/z, n = 1..length-1, of a complex z: the
	 * ratios j_n/j_(n-1) by downward recursion, anchored on the larger of sin z and cos z.
	 */
	static void cjb(double zr, double zi, double[] jr, double[] ji, double[] djr, double[] dji) {
		int nn = jr.length - 1;
		Complex z = new Complex(zr, zi), one = new Complex(1.0, 0.0);
		// The downward recursion starts well above nn so that its starting value rho = 0 no longer
		// matters by the time it reaches nn.
		int l = nn + (int) (z.mod() + 4.0 * Math.cbrt(z.mod())) + 20;
		Complex[] rho = new Complex[l + 2];
		rho[l + 1] = new Complex(0.0, 0.0);
		for (int n = l; n >= 0; n--) {
			// rho[n] = j_n / j_(n-1), from j_(n-1) + j_(n+1) = (2n + 1) / z j_n.
			rho[n] = one.div(new Complex(2 * n + 1, 0.0).div(z).minus(rho[n + 1]));
		}
		Complex sin = new Complex(Math.sin(zr) * Math.cosh(zi), Math.cos(zr) * Math.sinh(zi));
		Complex cos = new Complex(Math.cos(zr) * Math.cosh(zi), -Math.sin(zr) * Math.sinh(zi));
		// j_0 is sin z / z, or rho[0] times j_(-1) = cos z / z, whichever uses the larger of sin z
		// and cos z.
		Complex j = sin.mod() >= cos.mod() ? sin.div(z) : rho[0].times(cos).div(z);
		for (int n = 1; n <= nn; n++) {
			Complex jn = j.times(rho[n]);
			// (z j_n)' / z = j_(n-1) - n j_n / z. Index 0 of the outputs is never written.
			Complex dj = j.minus(jn.times(new Complex(n, 0.0)).div(z));
			jr[n] = jn.real();
			ji[n] = jn.imag();
			djr[n] = dj.real();
			dji[n] = dj.imag();
			j = jn;
		}
	}

	// Spherical Bessel functions y_n(x) and (x y_n(x))'/x, n = 1..length-1, by upward recursion.
	static void ryb(double x, double[] y, double[] dy) {
		// y[0] is never stored, hence the n == 2 case below. y must have length at least 2.
		double y0 = -Math.cos(x) / x;
		y[1] = -Math.cos(x) / (x * x) - Math.sin(x) / x;
		dy[1] = y0 - y[1] / x;
		// Upward recursion suits y_n, which grows with n.
		for (int n = 2; n < y.length; n++) {
			y[n] = (2 * n - 1) / x * y[n - 1] - (n == 2 ? y0 : y[n - 2]);
			dy[n] = y[n - 1] - n * y[n] / x;
		}
	}
}
