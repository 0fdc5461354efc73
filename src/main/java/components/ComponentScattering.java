/*
 * Represents a two-port block defined by S-parameters. The values come either from eight real and
 * imaginary entries plus a reference impedance typed by the user, or from a file sweep read at the
 * operating frequency. getABCD turns the current S-parameters into an ABCD matrix, reversed when
 * the direction list reads "2 <> 1", and generateABCD stores it for the base class. makeConsistent
 * saves the typed values when a file comes into use and puts them back when the file is dropped.
 * The S entries depend on creation order, because getABCD reads sSs by position.
 */
package components;

import jalnobex.Complex;
import jalnobex.FileStuff;
import jalnobex.GBL;
import jalnobex.SCMath;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;

import parameters.SCDialogs;
import parameters.SCFileSweepParam;
import parameters.SCJustParam;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SCTextParam;

import misaNex.ABCD;
import misaNex.SPRM;

public class ComponentScattering extends ComponentBase
{
			
	SPRM sparams = new SPRM();

	/**
	 * Order matters: getABCD pairs entries 2i and 2i+1 as the real and imaginary parts of one
	 * S-parameter, giving s11, s21, s12, s22 in that order.
	 */
	String[] sNames = new String[]{"s11r","s11i","s21r","s21i","s12r","s12i","s22r","s22i",};
	/**
	 * Each instance adds itself to sSs from its constructor. sSs is a field initializer, so it
	 * already exists when the ComponentScattering constructor body creates any S.
	 */
	class S
	{
		String name;
		
		SCJustParam justParam;
		SCSimpleParam aParam;
		public S(String n,double val)
		{
			name = n;
			justParam = new SCJustParam(val,n);
			aParam = addParam(justParam, new PPAction());
			sSs.add(this);
		}

	}
	ArrayList<S> sSs = new ArrayList<S>();
	
	SCFileSweepParam fileSweeper;
	SCTextParam fParam;

	SCTextParam dirParam;
	String oneToTwo = "1 <> 2";
	String twoToOne = "2 <> 1";
	/**
	 * Any direction text other than "1 <> 2" selects display option 1.
	 */
	public void setDisplayOption()
	{
		String direction = dirParam.getFieldText();
		if(oneToTwo.equals(direction))
			setDisplayOption(0);
		else
			setDisplayOption(1);
		GBL.updateChart("ComponentScattering dirAction");
	}
	class DirAction implements SCParamCallBack
	{

		public Object cb(SCSimpleParam who) 
		{
			setDisplayOption();
			return null;
		}

	}

	class PPAction implements SCParamCallBack
	{

		public Object cb(SCSimpleParam who) 
		{
			for(S s:sSs)
			{
				SCSimpleParam aParam = s.aParam;
				
			}
			return null;
		}

	}

	
	public void onDeletion() 
	{
		fileSweeper.onDeletion();
	}
	boolean oldUsingFile = false;
	/**
	 * oldUsingFile holds the previous state, so each branch below runs only on the step into or
	 * out of file use.
	 */
	public void makeConsistent() 
	{
		boolean usingFile = fileSweeper.amUsing();
		
		if(usingFile && !oldUsingFile)
		{
			for(S s:sSs)
				s.aParam.setRestoreValue(s.aParam.getFieldText());			
		}
		
		fParam.setVisible(true); // always
		for(S s:sSs)
			s.aParam.setF(usingFile);
		

		theParamList.layOut();
		
		if(!usingFile && oldUsingFile)
			for(S s:sSs)
			{
				String tmp = s.aParam.getRestoreValue();
				s.aParam.setRestoreValue(null);
				// Restores the text saved when file mode began, parsing it with engToDouble so the
				// stored number and the field text agree again.
				s.justParam.setVal(SCMath.engToDouble(tmp));
				s.aParam.updateDisplayed(tmp);				
			}
		
		oldUsingFile = usingFile;
	}
	/**
	 * Multiplies both entries by conj(v0)/|v0|, which leaves viArray[0] real and non-negative. For
	 * v0 = 3+4i, rot = (3-4i)/5 and v0 becomes 5, while viArray[1] is turned by the same angle.
	 */
	public void rotate(Complex viArray[])
	{
		Complex rot = viArray[0].conj().safeDiv(new Complex(viArray[0].magnitude(),0));
			viArray[1] = viArray[1].times(rot);	
		viArray[0] = viArray[0].times(rot);
	}

	Complex tmps[] = new Complex[4];
	public ABCD getABCD() 
	{
		if(!fileSweeper.amUsing())
		{
			for(int i=0;i<4;++i)
			{
				tmps[i] = new Complex(sSs.get(i*2+0).justParam.getVal(),
									  sSs.get(i*2+1).justParam.getVal());
			}
			// Index 8 is the Zref entry, which the constructor creates last.
			double impedance = sSs.get(8).justParam.getVal();
			sparams = new SPRM(tmps,new Complex(impedance,0));			
		}
		else
		{
			sparams =  fileSweeper.scatterings.findScattering(GBL.getOperatingMHz());
			tmps = sparams.asArray();

			// During a sweep the fields are left alone; otherwise the file values at the current
			// frequency are written back so the panel shows them.
			if(!GBL.sweeping)
			{
				for(int i=0;i<4;++i)
				{
					sSs.get(i*2+0).aParam.setFieldText(tmps[i].real());
					sSs.get(i*2+1).aParam.setFieldText(tmps[i].imag());
				}
				sSs.get(8).aParam.setFieldText(sparams.Zo1.real());
			}
		}

		ABCD abcd = sparams.abcd();
		if(twoToOne.equals(dirParam.getFieldText()))
			abcd = abcd.reverse();
		
		return abcd;
	}

	public ComponentScattering(SmithComponent sc)
	{
		super(sc);
		
		Dimension grid = theParamList.layoutGrid;
		grid.height = 11;
		theParamList.setGrid(grid);
		
		dirParam = theParamList.addTextParam(oneToTwo,"dir",new DirAction(),SCDialogs.LISTSELECTION);
		dirParam.addOption(twoToOne);
		dirParam.addOption(oneToTwo);
		setDisplayOption();
		
		// Only s21r and s12r start at 1, so the default matrix has no reflection and full
		// transmission in both directions.
		for(String s:sNames)
		{
			double val = 0;
			if(s.equalsIgnoreCase("s21r"))
				val = 1;
			if(s.equalsIgnoreCase("s12r"))
				val = 1;
			new S(s,val);
		}
			
		new S("Zref",GBL.getOperatingZo().real());

		fileSweeper = new SCFileSweepParam();
		fParam = theParamList.addTextParam("<none>","file",fileSweeper.getUpdateAction(),SCDialogs.IMPEDANCEFILE);
		fParam.addLegacyName("load");
		
		fileSweeper.crossLink(fParam,this);
		fileSweeper.setListed(true);

		setRemovable(true);
	}

	public void dragDropHandler(ChangeEvent e)
	{
		String name = (String) e.getSource();
		// Files ending in .ss go to the base handler; any other dropped file is handed to the file
		// sweeper.
		if(FileStuff.getExtension(name+"").equalsIgnoreCase("ss"))
		{
			super.dragDropHandler(e);
		}
		else
		{
	    	SCFileSweepParam sp = (SCFileSweepParam)fParam.sweepParam;
			sp.dragDropHandler(name);
		}
	}


	public void generateABCD() 
	{
		abcd = getABCD();
	}
	public void componentSpecificTrace() 
	{
		Complex zOnLeft;
		Complex zOnRight;
		
			zOnLeft = viInFromLeft.getZ();
			zOnRight = viOutToRight.getZ();
		
		SCMath.traceLine(itemPathTaken,zOnLeft,zOnRight);
	}
}
