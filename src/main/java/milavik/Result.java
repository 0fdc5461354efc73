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

}
