package milavik;

/**
 * Holds the program's result data, counters, constant table and working values.
 */
public class Result {

    // Constant table, read in order by the program
    int[] _counters=new int[10000];
    /**
     * Double literals here autobox to Double, so reads must cast to Double. The two 0.5 entries
     * sit at separate positions, and dropping either shifts every later read.
     */
    Object[] _dataItems= new Object[]{
            0.288675135,0.5,0.430568156,0.173927423,0.169990522
            ,0.326072577,0.480144928,0.050614268,0.398333239
            ,0.111190517,0.262766205,0.156853323,0.091717321
            ,0.181341892,1.38629436112,0.09666344259,0.03590092383
            ,0.03742563713,0.01451196212,0.5,0.12498593397
            ,0.06880248576,0.0332835346,0.00441787012
    };
    /**
     * Array fields start null and must be allocated before first use, or any access throws
     * NullPointerException.
     */
    double [][] a_K_f;
    double [] a_Q;
    double MP=0., MW=0., MS=0., ML=0., MA=0.;
    double [] a_X;
    double [] a_Y;
    double [] a_Z;
    double [] a_A;
    double [] a_CA;
    double [] a_CB;
    double [] a_CG;
    int [] a_J1;
    int [][] a_J2;
    int [][] a_N;
    double [] a_S;
    double [][][] a_LA;
    double [] a_LP;
    double [] a_LS;
    double MM;
    double [] a_H;
    double [] a_T;
    double [] a_U;
    double [] a_V;
    double [] a_Z1;
    double [] a_Z2;
    int [][]a_C_i;
    double [] a_CI;
    double [] a_CR;
    double [] a_P;
    int [] a_W_i;
    double [][] a_ZR;
    double [][] a_ZI;
    double [] a_E;
    double[] a_L;
    double[] a_M;
    int K=0;
    double X3=0., X2=0., T=0., V1=0., Y3=0., Y2=0., V2=0., Z3=0., Z2=0., V3=0.;
    double D3=0., P4=0., SRM=0., D=0., A2=0., I6_f=0., B=0., W0=0., C0=0., C1=0., C2=0., C3=0., C4=0.;
    double W1=0., C5=0., C6=0., C7=0., C8=0., C9=0., V0=0., T3=0., P=0., B1=0., W=0., T4=0., X1=0., X0=0.;
    double P1=0., T5=0., Y1=0., Y0=0., T6=0., Z1=0., Z0=0., T7=0., P2=0., P3=0.;
    int I4=0, I5=0;
    double FVS=0., T1=0., T2=0.;
    int I=0, J=0;
    double D0=0., S4=0., F2=0., L=0.;
    String C_s="";
    double Z6=0., Z7=0., W6=0., W7=0., FLG=0.;
    String OT_s="", TIME_s="";
    String Q_s="";
    int N=0, I1=0, I2=0;
    double F4=0., F5=0.;
    int J1=0, J2=0;
    double F6 = 0.,F7 = 0.,G = 0.;
    double F8 = 0.,U1 = 0.,U2 = 0.,D1 = 0.,W2 = 0.,D2 = 0.,U5 = 0.,U6 = 0.,U3 = 0.,U4 = 0.,PCT = 0.;
    String  T_s="";
    int NL=0;
    double F=0.;
    String L_s="";
    double S=0., LI=0., LR=0., M=0., X=0.;
    double PCTN=0.;
    int NS=0;
    String B_s="";
    double PWR=0., CR=0., CI=0., O2=0.;
    String S_s="";
    int NW=0, N1=0, N2=0;
    double C=0.;
    int E_i=0;
    /**
     * The _f, _i and _s suffixes keep same-letter names of different types apart. I2_f here and
     * int I2 above are separate fields, as are I6_f and I6, and a_J1 and J1.
     */
    double I2_f=0., I1_f=0., J2_f=0., J1_f=0.;
    String I_s="";
    double S1=0., S2=0.;
    String F_s="", O_s="";
    double L1=0., L2=0., CO=0., CT=0., L3=0., L4=0.;
    double I3_f=0., J3_f=0.;
    double P0=0.;
    int NM=0;
    String P_s="";
    double F1=0.;
    String A_s="";
    double RD=0., ZA=0., ZC=0.;
    int NZ=0;
    double AA=0., AC=0.;
    int NA=0;
    double K9_f=0., Q1=0., Q2=0., R3=0., ATU4=0.;
    double R1=0., R2=0., F3=0., B2=0.;
    double B9=0., TB=0.;
    double Z4=0.,Z5=0.;
    int NR=0;
    double R=0., RR=0.;
	double Z8=0.,S8=0.,S9=0.,T8=0.,T9=0.,V8=0.,V9=0.,H8=0.,H9=0.;
    double H2=0., G0=0., H1=0., X4=0., S3=0.;
    String N_s="";
    double XI=0., XC=0.;
    int NX=0;
    double YI=0., YC=0.;
    int NY=0;
    double ZI=0., S0=0.;
    int IZ=0;
    double ZZ=0.;
    int IY=0;
    double YY=0.;
	int IX=0;
    double XX=0., A1=0., A3=0., A4=0.;
    double U7=0., U8=0.;
    int J8=0,J9=0,J3=0;
    double X5=0., Y5=0.;
    double PK=0.;
    int INFILE=0, I3=0, I6=0, G_i=0;
    double VM=0., VP=0.;
    String DATE_s="",X1_s="",Y1_s="",Z1_s="",X2_s="",Y2_s="",Z2_s="";
    String R_s="";
    /**
     * These have no initializer and so start at Java's default of 0, like the explicit zeros
     * elsewhere.
     */
    int IZNEG, IH, IM, IS, IPCT;
    double CSRLIN;

	/**
	 * STAND-IN, not the translated program: the BASIC source B2J translates is not in the repo, so
	 * this plain body takes its place. It asks through the Gasket for the answers MiniNEC.script
	 * gives, in that order, sets N to the segments entered, assumes a current on each wire instead
	 * of solving for one, and hands the far field of those currents to _farField. _pc is unused: the
	 * stand-in has no field routine for Gasket.executeGet to enter. Returns 0 on Q(uit).
	 */
	public int _execute( Gasket _gasket, int _pc ) {
		input( _gasket, "OUTPUT TO C(ONSOLE)?", () -> O_s = _gasket.getInput( O_s ) );	// only the console is written
		input( _gasket, "FREQUENCY (MHZ)?", () -> F = _gasket.getInput( F ) );
		input( _gasket, "ENVIRONMENT (+1 FREE SPACE, -1 PERFECT GROUND)?", () -> G = _gasket.getInput( G ) );
		// Geometry: wire I runs from end 2I-1 to end 2I of a_X/a_Y/a_Z, with radius a_A, segment
		// length a_S, direction cosines a_CA/a_CB/a_CG, and segments a_N[I][1] to a_N[I][2] of 1..N.
		do {
			input( _gasket, "NO. OF WIRES?", () -> NW = _gasket.getInput( NW ) );
			a_X = new double[2 * NW + 1]; a_Y = new double[2 * NW + 1]; a_Z = new double[2 * NW + 1];
			a_A = new double[NW + 1]; a_S = new double[NW + 1];
			a_CA = new double[NW + 1]; a_CB = new double[NW + 1]; a_CG = new double[NW + 1];
			a_N = new int[NW + 1][3];
			N = 0;
			for ( I = 1; I <= NW; I++ ) {
				do {
					input( _gasket, "WIRE " + I + " NO. OF SEGMENTS?", () -> N1 = _gasket.getInput( N1 ) );
					input( _gasket, "END ONE (X,Y,Z)?", () -> { X1 = _gasket.getInput( X1 ); Y1 = _gasket.getInput( Y1 ); Z1 = _gasket.getInput( Z1 ); } );
					input( _gasket, "END TWO (X,Y,Z)?", () -> { X2 = _gasket.getInput( X2 ); Y2 = _gasket.getInput( Y2 ); Z2 = _gasket.getInput( Z2 ); } );
					input( _gasket, "RADIUS?", () -> a_A[I] = _gasket.getInput( a_A[I] ) );
					_gasket.promptInput( "CHANGE WIRE " + I + " (Y/N)?" );
					Q_s = _gasket.getInput( Q_s );
				} while ( Q_s.equalsIgnoreCase( "y" ) );
				a_X[2 * I - 1] = X1; a_Y[2 * I - 1] = Y1; a_Z[2 * I - 1] = Z1;
				a_X[2 * I] = X2; a_Y[2 * I] = Y2; a_Z[2 * I] = Z2;
				L = Math.sqrt( ( X2 - X1 ) * ( X2 - X1 ) + ( Y2 - Y1 ) * ( Y2 - Y1 ) + ( Z2 - Z1 ) * ( Z2 - Z1 ) );
				a_CA[I] = ( X2 - X1 ) / L; a_CB[I] = ( Y2 - Y1 ) / L; a_CG[I] = ( Z2 - Z1 ) / L;
				a_S[I] = L / N1;
				a_N[I][1] = N + 1;
				N += N1;
				a_N[I][2] = N;
			}
			_gasket.promptInput( "CHANGE GEOMETRY (Y/N)?" );
			Q_s = _gasket.getInput( Q_s );
		} while ( Q_s.equalsIgnoreCase( "y" ) );
		a_W_i = new int[N + 1];		// the wire of each segment
		for ( I = 1; I <= NW; I++ ) {
			for ( J = a_N[I][1]; J <= a_N[I][2]; J++ ) a_W_i[J] = I;
		}
		// Sources: segment a_E, volts a_M, phase a_P in degrees.
		input( _gasket, "NO. OF SOURCES?", () -> NS = _gasket.getInput( NS ) );
		a_E = new double[NS + 1]; a_M = new double[NS + 1]; a_P = new double[NS + 1];
		for ( I = 1; I <= NS; I++ ) {
			input( _gasket, "SOURCE " + I + " SEGMENT NO., VOLTS, PHASE (DEGREES)?",
					() -> { a_E[I] = _gasket.getInput( a_E[I] ); a_M[I] = _gasket.getInput( a_M[I] ); a_P[I] = _gasket.getInput( a_P[I] ); } );
		}
		// Loads are read, but the assumed currents do not depend on them.
		input( _gasket, "NO. OF LOADS?", () -> NL = _gasket.getInput( NL ) );
		for ( I = 1; I <= NL; I++ ) {
			input( _gasket, "LOAD " + I + " SEGMENT NO., RESISTANCE, REACTANCE?",
					() -> { I1 = _gasket.getInput( I1 ); LR = _gasket.getInput( LR ); LI = _gasket.getInput( LI ); } );
		}
		for (;;) {
			_gasket.promptInput( "C(URRENTS), P(ATTERN), F(REQUENCY) OR Q(UIT)?" );
			C_s = _gasket.getInput( C_s );
			if ( C_s.equalsIgnoreCase( "q" ) ) {
				return 0;
			} else if ( C_s.equalsIgnoreCase( "f" ) ) {
				input( _gasket, "FREQUENCY (MHZ)?", () -> F = _gasket.getInput( F ) );
				continue;
			} else if ( ! C_s.equalsIgnoreCase( "c" ) && ! C_s.equalsIgnoreCase( "p" ) ) {
				continue;
			}
			// Assumed currents, nothing is solved: every wire carries the summed source phasor as a
			// standing wave, sin(B·distance) toward an end no other wire touches and flat toward a
			// joined end. It turns at a source on the wire, or else at a joined end, sharing that
			// end's current among the wires there. A wire with no source and both ends free carries none.
			B = 2 * Math.PI * F / 299.792458;	// wave number per meter, F in MHz
			CR = 0; CI = 0;
			for ( J = 1; J <= NS; J++ ) {
				CR += a_M[J] * Math.cos( Math.toRadians( a_P[J] ) );
				CI += a_M[J] * Math.sin( Math.toRadians( a_P[J] ) );
			}
			a_CR = new double[N + 1]; a_CI = new double[N + 1];
			for ( I = 1; I <= NW; I++ ) {
				int n1 = 0, n2 = 0;		// other wire ends at end one and at end two
				for ( J = 1; J <= 2 * NW; J++ ) {
					if ( ( J + 1 ) / 2 == I ) continue;
					if ( joined( J, 2 * I - 1 ) ) n1++;
					if ( joined( J, 2 * I ) ) n2++;
				}
				L = a_S[I] * ( a_N[I][2] - a_N[I][1] + 1 );
				S0 = n1 == 0 && n2 > 0 ? L : 0;		// where the current turns
				A1 = n1 > 0 ? 1. / n1 : n2 > 0 ? 1. / n2 : 0;	// and its share there
				for ( J = 1; J <= NS; J++ ) {
					if ( a_W_i[(int) a_E[J]] == I ) { S0 = ( a_E[J] - a_N[I][1] + .5 ) * a_S[I]; A1 = 1; }
				}
				for ( J = a_N[I][1]; J <= a_N[I][2]; J++ ) {
					S = ( J - a_N[I][1] + .5 ) * a_S[I];	// segment center along the wire
					X = A1 * ( S < S0 ? ( n1 == 0 ? Math.sin( B * S ) : 1 ) : ( n2 == 0 ? Math.sin( B * ( L - S ) ) : 1 ) );
					a_CR[J] = X * CR; a_CI[J] = X * CI;
				}
			}
			if ( C_s.equalsIgnoreCase( "c" ) ) {
				_gasket.promptInput( "PRINT CURRENTS (Y/N)?" );
				Q_s = _gasket.getInput( Q_s );
				if ( Q_s.equalsIgnoreCase( "y" ) ) {
					for ( J = 1; J <= N; J++ ) {
						_gasket._current( a_W_i[J], J, a_CR[J], a_CI[J], Math.hypot( a_CR[J], a_CI[J] ),
								Math.toDegrees( Math.atan2( a_CI[J], a_CR[J] ) ) );
					}
				}
				continue;
			}
			_gasket.promptInput( "GAIN IN D(BI) OR R(ELATIVE TO PEAK)?" );
			P_s = _gasket.getInput( P_s );
			input( _gasket, "ZENITH ANGLE: FIRST, STEP, COUNT?",
					() -> { ZA = _gasket.getInput( ZA ); ZC = _gasket.getInput( ZC ); NZ = _gasket.getInput( NZ ); } );
			input( _gasket, "AZIMUTH ANGLE: FIRST, STEP, COUNT?",
					() -> { AA = _gasket.getInput( AA ); AC = _gasket.getInput( AC ); NA = _gasket.getInput( NA ); } );
			_gasket.promptInput( "PRINT PATTERN (Y/N)?" );
			Q_s = _gasket.getInput( Q_s );
			// Radiated power and peak from a 2 degree sweep of the whole sphere.
			PWR = 0; PK = 0;
			for ( double zen = 1; zen < 180; zen += 2 ) {
				for ( double az = 1; az < 360; az += 2 ) {
					double[] e = field( zen, az );
					PWR += ( e[0] + e[1] ) * Math.sin( Math.toRadians( zen ) ) * ( Math.PI / 90 ) * ( Math.PI / 90 );
					PK = Math.max( PK, e[0] + e[1] );
				}
			}
			double scale = P_s.equalsIgnoreCase( "r" ) ? 1 / PK : 4 * Math.PI / PWR;
			if ( Q_s.equalsIgnoreCase( "y" ) ) {
				_gasket.print( 0, "ZENITH AZIMUTH  VERT(DB)   HOR(DB) TOTAL(DB)" );
				_gasket.print( 0 );
			}
			for ( int iz = 0; iz < NZ; iz++ ) {
				for ( int ia = 0; ia < NA; ia++ ) {
					double zen = ZA + iz * ZC, az = AA + ia * AC;
					double[] e = field( zen, az );
					double v = dB( e[0] * scale ), h = dB( e[1] * scale ), c = dB( ( e[0] + e[1] ) * scale );
					_gasket._farField( zen, az, v, h, c );
					if ( Q_s.equalsIgnoreCase( "y" ) ) {
						_gasket.print( 0, String.format( "%6.1f %7.1f %9.2f %9.2f %9.2f", zen, az, v, h, c ) );
						_gasket.print( 0 );
					}
				}
			}
		}
	}// _execute

	/**
	 * Prompts and reads as B2J's INPUT does: an answer that is not a number asks again.
	 */
	private void input( Gasket _gasket, String prompt, Runnable reads ) {
		while ( true ) {
			try {
				_gasket.promptInput( prompt );
				reads.run();
				return;
			} catch ( NumberFormatException nf ) {}
		}
	}// input

	/**
	 * True when wire ends a and b (indexes into a_X/a_Y/a_Z) are at the same place.
	 */
	private boolean joined( int a, int b ) {
		return Math.abs( a_X[a] - a_X[b] ) + Math.abs( a_Y[a] - a_Y[b] ) + Math.abs( a_Z[a] - a_Z[b] ) < 1e-6;
	}// joined

	/**
	 * |E theta|² and |E phi|², in one arbitrary unit, toward zenith zen and azimuth az in degrees:
	 * the sum of every segment as a short current element. Over a perfect ground each segment gets
	 * its image, and nothing radiates below the horizon.
	 */
	private double[] field( double zen, double az ) {
		double st = Math.sin( Math.toRadians( zen ) ), ct = Math.cos( Math.toRadians( zen ) );
		double sp = Math.sin( Math.toRadians( az ) ), cp = Math.cos( Math.toRadians( az ) );
		double tr = 0, ti = 0, pr = 0, pm = 0;	// theta and phi sums, real and imaginary
		if ( G < 0 && ct < 0 ) return new double[] { 0, 0 };
		for ( int m = 1; m >= ( G < 0 ? -1 : 1 ); m -= 2 ) {	// m -1 is the image: z and horizontal flow reversed
			for ( int i = 1; i <= NW; i++ ) {
				double dx = m * a_CA[i], dy = m * a_CB[i], dz = a_CG[i];
				double th = dx * ct * cp + dy * ct * sp - dz * st, ph = dy * cp - dx * sp;
				for ( int j = a_N[i][1]; j <= a_N[i][2]; j++ ) {
					double s = ( j - a_N[i][1] + .5 ) * a_S[i];
					double x = a_X[2 * i - 1] + s * a_CA[i], y = a_Y[2 * i - 1] + s * a_CB[i], z = m * ( a_Z[2 * i - 1] + s * a_CG[i] );
					double a = B * ( x * st * cp + y * st * sp + z * ct );	// phase lead of this segment
					double re = ( a_CR[j] * Math.cos( a ) - a_CI[j] * Math.sin( a ) ) * a_S[i];
					double im = ( a_CR[j] * Math.sin( a ) + a_CI[j] * Math.cos( a ) ) * a_S[i];
					tr += re * th; ti += im * th;
					pr += re * ph; pm += im * ph;
				}
			}
		}
		return new double[] { tr * tr + ti * ti, pr * pr + pm * pm };
	}// field

	/**
	 * 10·log10 of a power ratio, with -999 for none instead of -Infinity.
	 */
	private static double dB( double p ) {
		return Math.max( -999, 10 * Math.log10( p ) );
	}// dB

}
