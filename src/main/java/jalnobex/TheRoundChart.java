/*
 * Draws an interactive Smith chart inside a Swing component. It lays down a grid of resistance,
 * reactance and admittance arcs, then circuit paths, sweep results and imported impedance curves,
 * each converted from impedance to reflection coefficient (gamma) and then to pixels through the
 * shared zoom and gammaOffset mapping. ChartImage.paintResizable drives every repaint, and the
 * drawing helpers rely on the Graphics2D it stores in g2, so they only work during that pass.
 * While drawing, the routines feed four closest-point trackers; reportSplat then reads those
 * trackers to choose what the report sheet shows. Mouse and wheel events arrive through
 * forwardMouseEvent, which pans, zooms and records the last mouse impedance, and
 * toString/fromXMLLike save and restore the view state.
 */
package jalnobex;

import LinearAlgebra.MatricesException;

import components.ComponentBase;

import graphics.GraphicElement;
import graphics.Map3Dto2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import parameters.SCMultiParam;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SmithButton;
import parameters.SmithLabel;

import misaNex.VI;

import utilities.MouseEventHolder;
import utilities.PolyLine;
import utilities.ReportSheet;
import utilities.Resizable;
import utilities.XMLLike;
import utilities.XY;

public class TheRoundChart extends Resizable
{
	/**
	 * The three display-mode strings double as the cycling button's labels; showSweeps and
	 * showPath compare the button value against them.
	 */
	String pathString="Path";
 	String sweepString="Sweep";
 	String bothString="Both";
 	SmithButton sweepButton=new SmithButton(pathString);
	SmithLabel showingLabel=new SmithLabel("showing",SwingConstants.CENTER);

	Color zColor=Color.red;
	int gridStrokeWidth=1;
	int lineStrokeWidth=2;
	boolean drawingIcon=false;
	Color yColor=Color.blue;

	/**
	 * Cached last code so that repeated calls with an unchanged preference skip resetting the
	 * colours and stroke widths.
	 */
	private int oldMagic=0;
	public void setMagic(int magicCode)
	{
		if(magicCode==oldMagic)return;
		oldMagic=magicCode;
		// Code 243 switches to icon drawing: black impedance grid, thick lines, and drawingIcon
		// suppresses admittance arcs and labels elsewhere; every other code restores the normal
		// red/blue chart.
		if(magicCode==243)
		{
			zColor=Color.BLACK;
			gridStrokeWidth=1;
			lineStrokeWidth=6;
			drawingIcon=true;
			yColor=Color.BLUE;
		}
		else
		{
			zColor=Color.RED;
			gridStrokeWidth=1;
			lineStrokeWidth=2;
			drawingIcon=false;
			yColor=Color.BLUE;
		}

	}

	/**
	 * Report sheet shown in the lower right corner; it is filled from paramStrings (sweep
	 * parameter values) and splatStrings (the SWR report for the last mouse impedance).
	 */
	ReportSheet reportSheet=new ReportSheet("roundReportSheet",7);		// e.g. hold position, swr, r,x y,g
	ArrayList<String> paramStrings= new ArrayList<String>();
	ArrayList<String> splatStrings= new ArrayList<String>();
	/**
	 * Impedance at the last button 1 or 3 mouse location or clicked chart point; it is drawn as
	 * the splat and compared with reportedPoint to skip redundant report updates.
	 */
	Complex maintainedLMI=new Complex(0,0);
	public void setLMI(Complex lmi,String debug)
	{
		maintainedLMI=lmi;
	}
	public Complex getLMI()
	{
		return maintainedLMI;
	}

	/**
	 * Path shows only paths, Sweep shows only sweeps, Both shows both; the match ignores case, so
	 * any other value shows both.
	 */
	public boolean showSweeps()
	{
		return !sweepButton.getValue().equalsIgnoreCase(pathString);
	}
	public boolean showPath()
	{
		return !sweepButton.getValue().equalsIgnoreCase(sweepString);
	}

	/**
	 * Any mode other than exactly Sweep or Both clears the report, because sweep values are not
	 * reported in path-only view.
	 */
	public void setDisplayMode(String what)
	{
		sweepButton.setValue(what);
		if(!what.equals(sweepString) && !what.equals(bothString))
		{
			reportSheet.clear();
		}
		GBL.updateChart("RoundChart 1");
	}
	public int fadedChars()
	{
		int brightness=GBL.thePreferencesMenu.getFadedCharBrightness();
		return brightness;
	}
	public int fadedLines()
	{
		if(this.drawingIcon)return 255;
		return GBL.thePreferencesMenu.getFadedLineBrightness();
	}
	/**
	 * Cycles Path to Sweep to Both and back to Path; an unrecognised value also restarts at Path.
	 */
	public void advanceDisplayMode()
	{
		String s = sweepButton.getValue();
		if (s.equals(pathString))
		{
			setDisplayMode(sweepString);
		}
		else if (s.equals(sweepString))
		{
			setDisplayMode(bothString);
		}
		else
		{
		setDisplayMode(pathString);
		}
	}

	/**
	 * Set at the start of each paint pass and used by every drawing helper; it stays null until
	 * the first paint.
	 */
	Graphics2D g2=null;
	Font aFont;
	int fontHeight=25;
	JLabel message=new JLabel("");
	boolean amPrinting=false;

	MouseEventHolder lastME=new MouseEventHolder();
	ArrayList<SmithLabel> swrReportLabels=new ArrayList<SmithLabel>();;
	double magValue=1.0;
	/**
	 * Not read by any code shown here.
	 */
	double chartReduction=1.0;

	ComponentBase itemBeingDragged=null;

	/**
	 * Closest-point trackers for path points, path end points, sweep points and imported points;
	 * paint re-creates them at the last mouse pixel, the draw routines update them through
	 * keepClosest, and reportSplat reads their closestD.
	 */
	XY closestOnPath=new XY(0,0);
	XY closestEndPath=new XY(0,0);
	XY closestSweepPoint=new XY(0,0);
	XY closestImportPoint=new XY(0, 0);


	/**
	 * Only a pressed button 1 or 3 may move the mouse impedance. VI tags come from paths and
	 * sweeps, Complex tags from imports, and Point tags are raw screen locations; the XY passed by
	 * forwardMouseEvent takes the Point branch.
	 */
	private void setLastMouseLocation(Object tag)
	{
		if(!lastME.btn3P() && !lastME.btn1P())return;
		if(tag instanceof VI)	// a closest on path or frequency point.
		{
			setLMI(((VI) tag).getZ(),"set to VI");
		}
		else if(tag instanceof Complex)		// system operating calculated impedance
		{
			setLMI(((Complex)tag),"set to complex number");
		}
		else if(tag instanceof Point)		// import point
		{
			Complex c=impedanceOfPoint((Point)tag);
			setLMI(c,"set to point");
		}
	}
	/**
	 * Screen pixel to gamma through the current zoom and offset, then to impedance at the
	 * operating Zo.
	 */
	Complex impedanceOfPoint(Point p)
	{
		Complex gamma=gammaOfPoint(p);
		Complex c= SCMath.arcGamma(gamma, GBL.getOperatingZo());
		return c;
	}
	/**
	 * Inverse of impedanceOfPoint: maps the stored mouse impedance back to a pixel, so the splat
	 * follows the chart when it is panned or zoomed.
	 */
	private Point getLastMouseXY()
	{
		Complex gamma= SCMath.gamma(getLMI());
		int x=Math.round(xlateX(gamma.real()));
		int y=Math.round(xlateY(gamma.imag()));
		return new Point(x,y);
	}

	public PlotSelectionMenu plotMenu=new PlotSelectionMenu("Plot","showInSmith");
	SmithLabel selectItemsToPlotMessage=new SmithLabel( "SELECT ITEM FOR PLOT",SwingConstants.CENTER);


	public TheRoundChart()
	{
		super("RoundChart");
		// The 3D mapper is rotated a quarter turn about X before any element is mapped through it.
		map3Dto2D=new Map3Dto2D();
		map3Dto2D.rotateAboutX(Math.PI/2.0);

		add(sweepButton);;
		add(showingLabel);

		sweepButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				advanceDisplayMode();
			}
		});
		add(selectItemsToPlotMessage);
		selectItemsToPlotMessage.setVisible(false);
		add(plotMenu);
		plotMenu.setActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				layOut();
				GBL.paintThis(GBL.theRoundChart);
			}
		});


		// SWR and Q entry fields; their callbacks copy the entered lists into swrValues and
		// qValues, which drawSWRCircle and drawQArc read.
		swrParam= new SCMultiParam("1","swr",new UpdateSWR());
		qParam = new SCMultiParam("0", "Q",new UpdateQ());

	    add(swrParam);
	    add(qParam);
		add(reportSheet);

		// layOut must run after the parameter fields exist, because it sizes and positions them.
		layOut();
		add(message);		// messages about the data file will appear here
		message.setLocation(0,0);
		message.setSize(1000,20);
		// Added after all controls so that they stay on top of the painted chart surface.
		add(chartImage);		// this is the one that causes painting. Add it last so things on top of it.
	}
	SCMultiParam swrParam;
	SCMultiParam qParam;

	class UpdateSWR implements SCParamCallBack
	{
		public Object cb(SCSimpleParam param)
		{
			if(param instanceof SCMultiParam)
			{
				swrValues =((SCMultiParam)param).getMultiValues();
			}
			// Only requests a chart update; UpdateQ also repaints the round chart directly.
			GBL.updateChart("roundChart swr");
			return null;

		}
	}
	class UpdateQ implements SCParamCallBack
	{
		public Object cb(SCSimpleParam param)
		{
			if(param instanceof SCMultiParam)
			{
				qValues =((SCMultiParam)param).getMultiValues();
			}

			GBL.updateChart("roundChart q");
			GBL.paintThis(GBL.theRoundChart);
			return null;
		}
	}
	/**
	 * Sizes everything from the current component size. The chart centre is the midpoint, and the
	 * controls sit in the lower left band outside the unit circle.
	 */
	public void layOut()
	{
		chartImage.setSize(getSize());
		centerOfChart=new XY(getWidth()/2,getHeight()/2);
		loadFont();
		selectItemsToPlotMessage.setSize(getWidth(),getHeight());
		selectItemsToPlotMessage.setLocation(0,0);

		// Width of the corner strip left outside the circle, half the width times (1 - √2/2); for
		// example width 800 gives 400 × 0.293 = 117 pixels.
		int smallChartSize=(int) (getWidth()/2.0*(1.0-Math.sqrt(2.0)/2));
		double angle=Math.PI/4.5;
		double tmp=getWidth()/2;
		double fudgeFactor=1.3;
		// Report sheet side length from a 40-degree corner gap widened by 1.3; for width 800, tmp
		// = 400 and 400 - 400·sin40° ≈ 143, times 1.3 gives 185. The height is then replaced by
		// the width so the sheet is square.
		Dimension rptSize=new Dimension((int)(fudgeFactor*(tmp-tmp*Math.sin(angle))),(int)(tmp-tmp*Math.cos(angle)));
		rptSize=new Dimension(rptSize.width,rptSize.width);
		reportSheet.setSize(rptSize);
		// Anchored to the bottom-right corner, one pixel in from each edge.
		reportSheet.setLocation(getWidth()-1-rptSize.width,getHeight()-1-rptSize.height);
		reportSheet.layOut();
		sweepButton.setLocation(0,getHeight()*16/20);
		sweepButton.setSize(smallChartSize*2/3,getHeight()/20);
		showingLabel.setLocation(0,(int) (getHeight()*15.5/20.0));
		showingLabel.setSize(smallChartSize*2/3,getHeight()/40);
		qParam.setLocation(smallChartSize+2,getHeight()* 3 *9/30);
		qParam.setSize(smallChartSize*2/3,getHeight()/30);
		swrParam.setLocation(smallChartSize+2,getHeight()*28/30);
		swrParam.setSize(smallChartSize*2/3,getHeight()/30);
		plotMenu.setLocation(smallChartSize+2,getHeight()*29/30);
		// The plot menu takes the width left between the corner strip and the report sheet.
		plotMenu.setSize(getWidth()-smallChartSize-4-rptSize.width,getHeight()/30);

		GBL.paintThis(this);	// lay out on everything.
	}
	public void loadFont()
	{
		// xlateY(0) is the pixel row of gamma 0; at zoom 1 with no offset it is half the height,
		// so a 600-pixel chart gets 300/20 = 15-point text.
		fontHeight=xlateY(0)/20;
		aFont = new Font("Dialog",Font.PLAIN,fontHeight);	// plain font scaled to the chart height
		setFontSize();
	}
	public void setFontSize()
	{
		// Before the first paint there is no graphics context yet; the font is applied when paint
		// calls this again.
		if(g2==null)return;
		g2.setFont(aFont);
	}
	public void oAt(XY at)
	{
		g2.drawOval(at.x-2,at.y-2,4,4);
	}

	class ChartImage extends Resizable
	{
		public ChartImage()
		{
			super("RoundChartImage");
		}

		/**
		 * A paint pass: rebuild the grid elements, draw the overlays, draw paths, sweeps and
		 * imports, then report on whatever is nearest the mouse.
		 */
		public void paintResizable(Graphics g)
		{
			// Grid elements are rebuilt on every paint, because zoom, offset, divisions and
			// colours may have changed.
			basicElements.clear();
			if(GBL.loading)return;
			if(GBL.theCircuitMenu==null)return;
			GBL.theChartControl.setVisible(true);
			g2=(Graphics2D)g;					// codes need a global copy of the Graphics object

			g2.setColor(Color.white);
			g2.setStroke(new BasicStroke(1));
			g2.setBackground(Color.white);
			setFontSize();		// sets font size in Graphics2D g2;

			// Grid density grows with zoom in steps of three: zoom 1 to 2.x gives 6 divisions, 3
			// to 5.x gives 12, and 7.5 truncates to 7, then 7/3 = 2, giving 18.
			chartDivisions=(6*((int)zoom/3+1));	// adjust the grid size
			drawBasic();                    	// quick graphics versions of smith chart circles
			for (GraphicElement element : basicElements)
			{
				// A mapping failure on one element is printed and skipped, so the rest of the grid
				// still renders.
				try
				{
					element.doMap(map3Dto2D);
					element.render(g2);
				}
				catch(MatricesException e){System.out.println("THROWN:"+e);}
			}
			drawSWRCircle();
			drawQArc();

			ArrayList<SCSimpleParam> sweepParams= GBL.theScatterGun.getActiveSweepParams();	// if more than 2 then 3D

			sweepButton.setVisible(sweepParams.size() != 0 && !amPrinting);
			// Trackers are reset every paint so that nearest-point results always come from what
			// is drawn in this pass.
			closestOnPath=new XY(getLastMouseXY());		// need to have something in round chart
			closestEndPath=new XY(getLastMouseXY());
			closestSweepPoint=new XY(getLastMouseXY());
			closestImportPoint=new XY(getLastMouseXY());
			plotMenu.setVisible(showSweeps() && !amPrinting);
			checkItemToPlot();
			g2.setStroke(new BasicStroke(lineStrokeWidth));
			if (showPath())
			{
				drawNewPathTaken();				// draw item paths
			}
			if (showSweeps())
			{
				// More than two swept parameters are drawn as loose points, exactly two as a grid
				// of curves, and fewer as one connected sweep curve per item.
				if (sweepParams.size() > 2)
				{
					paint3D();
					drawSingleFreqFinalValue();
				}
				else if (sweepParams.size()==2)
				{
					paint2D(sweepParams);
					drawSingleFreqFinalValue();
				}
				else
				{
					drawSingleFreqFinalValue();
					drawSweptFrequencyForSmith();	// draw sweep for selected values
				}
			}
			if(GBL.theImports!=null)									// external imports
			{
				for(ChartImports.Import imp: GBL.theImports.imports)
				{
					if(!imp.isVisible())continue;
					g2.setColor(imp.getColor());
					setStrokeDashed(lineStrokeWidth, 6, 2);
					drawImpedancesOnSmith(imp.impedances);
				}
			}

			// Reporting and the splat are skipped when the round chart is not the view being
			// shown.
			if(!GBL.theChartControl.showingRound())return;
			g2.setStroke(new BasicStroke(lineStrokeWidth));
			reportSplat(true);
			updateReport();				// last mouse states and what to draw
			// Recording what was reported lets the next paint skip reporting while the mouse
			// impedance is unchanged and no button is pressed.
			reportedPoint=getLMI();
			splatAt(getLastMouseXY(),0.01);
			// The first paint after a press decides the drag type: with no component highlighted
			// by the report step, the drag pans the chart.
			if(classifyingPressed)
			{
				movingChart=(ChartControl.getHighlightedComponent()==null);
			}
			classifyingPressed=false;

		}
	}


	public ChartImage chartImage=new ChartImage();

	/**
	 * Linear blend of foreground f toward background b with weight a out of 255, clamped to
	 * 0..255; for example f=0, b=255, a=128 gives 0.502·0 + 0.498·255 ≈ 127.
	 */
	public int wash(int f,int b,int a)	// wash colors based
	{
		double r=a/255.0;
		int rval=(int) (f*r + b*(1-r));
		if(rval>255)rval=255;
		if(rval<0)rval=0;
		return rval;
	}
	/**
	 * Fades a colour toward the current g2 background channel by channel, so it needs a live g2.
	 */
	public Color light(Color basic,int alpha)
	{
		Color bg=g2.getBackground();
		Color rval=new Color(wash(basic.getRed(),bg.getRed(),alpha),wash(basic.getGreen(),bg.getGreen(),alpha),wash(basic.getBlue(),bg.getBlue(),alpha));
		return rval;
	}


	/**
	 * Each nonzero Q value becomes a pair of arcs from gamma -1 to +1, one through the gamma of
	 * 1+jQ and one through its conjugate. They are rendered directly and not kept in
	 * basicElements.
	 */
	public void drawQArc()	// draw Q lines
	{
		for(double qVal:qValues)
		{
			if(qVal==0)continue;
			Point leftX=xlateP(new Complex(-1,0));
			Point rightX=xlateP(new Complex(1,0));
			Complex g=SCMath.gamma(new Complex(1,qVal),new Complex(1,0));
			Point thru=xlateP(g);	//gamma
			GraphicElement anArc = new GraphicElement(GraphicElement.ARC,new Point[]{leftX,thru,rightX});
			anArc.setColor(Color.BLACK);
			anArc.setStroke(setStrokeDashed(lineStrokeWidth, 5, 5));
			anArc.doMap(map3Dto2D);
			anArc.render(g2);
			thru=xlateP(g.conj());	//gamma
			anArc = new GraphicElement(GraphicElement.ARC,new Point[]{leftX,thru,rightX});
			anArc.setColor(Color.BLACK);
			anArc.setStroke(setStrokeDashed(lineStrokeWidth, 5, 5));
			anArc.doMap(map3Dto2D);
			anArc.render(g2);
		}
	}


	/**
	 * Reflects x about the vertical centre line; for width 800, x=450 becomes 350.
	 */
	public int mirror(int x)
	{
		int center=getWidth()/2;
		return center-(x-center);
	}

	/**
	 * Formats a grid value. It applies the preference scaling, optionally takes the reciprocal for
	 * admittance labels, and rounds to thousandths. A magnitude under 0.1 is shown as a count of
	 * thousandths with an m suffix: 0.05 becomes 50.0, then 50., then 50m. Otherwise 0.5 becomes
	 * .5 and 3 becomes 3.0, then 3.; only one trailing zero is removed.
	 */
	String makeLabel(double val,boolean inverse)
	{
		String suffix="";
		String prefix="";
		val=GBL.thePreferencesMenu.scaleChartLabel(val);
		if(inverse)
		{
			val=1/val;
		}
		if(val<0)
		{
			val=-val;
			prefix="-";
		}

		val=Math.round(val*1000.0);
		if(val<100)
		{
			suffix="m";
		}
		else
		{
			val/=1000.0;
		}
		String rval=""+val;
		if(rval.length()>1 && rval.substring(0, 1).equals("0"))
		{
			rval=rval.substring(1);
		}

		if(rval.length()>1 && rval.substring(rval.length()-1).equals("0"))
		{
			rval=rval.substring(0,rval.length()-1);
		}
		if(rval.length()>1 && rval.substring(rval.length()-1).equals("."))
		{
			rval=rval.substring(0,rval.length()-1);
		}
		return prefix+rval+suffix;
	}

	/**
	 * Filled by drawBasic and its helpers, then mapped through map3Dto2D and rendered by paint.
	 */
	ArrayList<GraphicElement> basicElements=new ArrayList<GraphicElement>();	// elements scaled to normalized coordinates (unity circle)
	Map3Dto2D map3Dto2D;

	/**
	 * Divisions are evenly spaced in gamma along the real axis from -1 to +1. With 6 divisions,
	 * i=3 gives gamma 0, the centre. The last division returns 1000 instead of converting gamma
	 * +1.
	 */
	public double impOfDivision(int i)
	{
		if(i==chartDivisions)return 1000;
		double gma=(double)-1.0f+2.0f*i/(double)chartDivisions;
		double val = SCMath.arcGamma(new Complex(gma, 0), Complex.ONE).real();
		return val;
	}
	/**
	 * For each division, draws upper and lower reactance arcs labelled with the division value,
	 * then the same arcs negated as admittance arcs with the reciprocal label of the mirrored
	 * division.
	 */
	public void drawReactanceCircles()	// draw + and  - reactance lines
	{
		for (int i=1; i< chartDivisions; i++)
		{
			double imp=impOfDivision(i);
			String lbl=makeLabel(imp,false);				// impedance

			// The arc starts at a resistance about a third of the remaining divisions from the
			// rim, where its label is placed; with 18 divisions and i=6 that is (18-6)/3 = 4, so
			// division 14.
			int tmp=(chartDivisions-i)/3;
			double startImpedance= impOfDivision(chartDivisions-tmp);	// put the edgeLabel about a third of the way in.

			Complex start=SCMath.gamma(new Complex(startImpedance,imp),Complex.ONE);
			// Three points define each arc: the label point, the point at resistance 2, and the
			// rim at resistance 0.
			Complex middle=SCMath.gamma(new Complex(2,imp),Complex.ONE);
			Complex end=SCMath.gamma(new Complex(0,imp),Complex.ONE);
			addImpedanceArc(" "+lbl,zColor,basicElements,start,middle,end);
			addImpedanceArc("-"+lbl,zColor , basicElements, start.conj(), middle.conj(), end.conj());

			// Negating all three points reflects the arc through the centre onto the admittance
			// side.
			start=start.negate();
			middle=middle.negate();
			end=end.negate();
			imp=impOfDivision(chartDivisions-i);
			lbl=makeLabel(imp,true);
			if(!drawingIcon)
			{
				addImpedanceArc(" "+lbl, yColor, basicElements, start, middle, end);
				addImpedanceArc("-"+lbl, yColor, basicElements, start.conj(), middle.conj(), end.conj());
			}
		}
	}

	/**
	 * Adds a faded arc through the three gamma points, then, unless drawing an icon, a label box
	 * anchored near the end point.
	 */
	public void addImpedanceArc(String lbl,Color clr,ArrayList<GraphicElement> elements,Complex s,Complex m,Complex e)
	{
		GraphicElement ge= new GraphicElement(GraphicElement.ARC, new Point[]{xlateP(s),xlateP(m),xlateP(e)});	// ARC
		ge.setColor(light(clr, fadedLines()));
		ge.setStroke(gridStrokeWidth);
		elements.add(ge);
		XY at=new XY(xlateP(e));										// the end point
		// Label height scales with zoom but is capped at a fifth of the centre height; at centre y
		// 300 and zoom 4 that is 16·4 = 64, capped to 60.
		int fh=(int) (centerOfChart.y/18*zoom);							// some basic font ADD scaling
		fh=Math.min(fh, centerOfChart.y/5);
		// Negative box height because the label is drawn upward from its lower-left corner.
		Dimension box=new Dimension(lbl.length()*fh/2,-fh);				// AWT height goes up from lower left

		XY center=xlateP(Complex.ZERO);				// dead center
		// A 20-pixel bucket test treats the end point as lying on the real axis, where labels are
		// centred horizontally.
		if (at.y / 20 == center.y / 20)								// on real axis
		{
			at=at.minus(box.width/2,0);
			if(clr.equals(yColor))at=at.minus(0,box.height);
		}
		else
		{
			if(at.y<center.y)	//	above real axis
			{
				at=at.minus(0,box.height);
			}
			else
			{
				at=at.plus(0,box.height);
			}
			if(clr.equals(yColor))at=at.minus(0,box.height);
			// Labels within the same 40-pixel column as the centre are centred, and those to the
			// right are right-aligned so they stay inside the circle.
			if(at.x/40==center.x/40)	{at=at.minus(box.width/2,0);}
			else if(at.x>center.x)	{at=at.minus(box.width,0);}
		}
		ge = new GraphicElement(lbl, at, box);
		ge.setColor(light(clr,fadedChars()));
		ge.setStroke(gridStrokeWidth);
		if(!drawingIcon)elements.add(ge);
	}

	int chartDivisions=18;

	public int stringWidth(String lbl)
	{
		FontMetrics metrics = this.getFontMetrics(aFont);
		return metrics.stringWidth(lbl);
	}

	/**
	 * Each resistance circle is drawn as two arcs from gamma +1 through r±j to the real-axis point
	 * r; only the upper arc carries a label. The admittance copies start at -1 and are omitted in
	 * icon mode.
	 */
	public void drawResistanceCircles()
	{
		g2.setStroke(new BasicStroke(gridStrokeWidth));
		for (int i=1; i< chartDivisions; i++)
		{
			double imp=impOfDivision(i);
			String lbl=makeLabel(imp,false);

			Complex end=SCMath.gamma(new Complex(imp, 0),Complex.ONE);
			Complex middle=SCMath.gamma(new Complex(imp, 1),Complex.ONE);

			addImpedanceArc(lbl,zColor,basicElements,Complex.ONE,middle,end);	// upper
			GraphicElement ge= new GraphicElement(GraphicElement.ARC, new Point[]{xlateP(Complex.ONE),xlateP(middle.conj()),xlateP(end)});
			ge.setColor(light(zColor,fadedLines()));
			ge.setStroke(gridStrokeWidth);
			basicElements.add(ge);

			middle=middle.negate();
			end=end.negate();

			imp=impOfDivision(this.chartDivisions-i);
			lbl=makeLabel(imp,true);
			if(!drawingIcon)
			{
				addImpedanceArc(lbl, yColor, basicElements, Complex.MINUSONE, middle, end);	// lower
			}
			ge= new GraphicElement(GraphicElement.ARC, new Point[]{xlateP(Complex.MINUSONE),xlateP(middle.conj()),xlateP(end)});
			ge.setColor(light(yColor,fadedLines()));
			ge.setStroke(gridStrokeWidth);
			if(!drawingIcon)basicElements.add(ge);

		}
		g2.setColor(light(zColor, fadedLines()));
	}
	/**
	 * Builds the static grid in drawing order: a white disc first so everything covers it, then
	 * the circles, the two axes, and finally the outer rim with a stroke of at least 2 pixels.
	 */
	public void drawBasic()
	{
		// Re-read on every paint so that a preference change takes effect at the next repaint.
		setMagic(GBL.thePreferencesMenu.getMagic());

		g2.setStroke(new BasicStroke(gridStrokeWidth));

		XY minus1=xlateP(Complex.MINUSONE);	// -- and ++ for X axis
		XY plus1=xlateP(Complex.ONE);
		XY j1=xlateP(new Complex(0,1));
		XY minusj1=xlateP(new Complex(0,-1.0));

		GraphicElement ge=new GraphicElement(GraphicElement.CIRCLE,new Point[]{minus1,plus1,j1});	// white background
		ge.setColor(null);
		ge.setFillColor(Color.white);
		basicElements.add(ge);

		drawResistanceCircles();
		drawReactanceCircles();

		ge= new GraphicElement(GraphicElement.POLYLINE, new Point[]{plus1,minus1});
		ge.setColor(light(zColor,fadedLines()));
		ge.setStroke(gridStrokeWidth);
		basicElements.add(ge);

		ge= new GraphicElement(GraphicElement.POLYLINE, new Point[]{j1,minusj1});
		ge.setColor(light(yColor,fadedLines()));
		ge.setStroke(gridStrokeWidth);
		if(!drawingIcon)basicElements.add(ge);

		ge=new GraphicElement(GraphicElement.CIRCLE,new Point[]{minus1,plus1,j1});	// outer circle
		ge.setColor(Color.BLACK);
		ge.setStroke(Math.max(2, gridStrokeWidth));
		basicElements.add(ge);
	}

	double zoom = 1.0;
	XY centerOfChart=new XY(1,1);
	Complex gammaOffset=Complex.ZERO;

	/**
	 * Maps gamma to pixels with a 4-pixel margin; for width 800 at zoom 1 with no offset, gamma +1
	 * maps to 400+396 = 796 and -1 to 4.
	 */
	public int xlateX(double x)					// CHART IS FROM -1 TO +1
	{
		x-=gammaOffset.real();
		double newX=centerOfChart.x + x*zoom*(centerOfChart.x-4);
		return (int)Math.round(newX);
	}
	public int xlateY(double y)
	{
		y-=gammaOffset.imag();
		// Subtracting flips the axis so that positive imaginary gamma is drawn upward.
		double newY= centerOfChart.y - y*zoom*(centerOfChart.y-4);
		return (int)Math.round(newY);
	}
	public XY xlateP(double r,double i)
	{
		return new XY(xlateX(r),xlateY(i));
	}
	public XY xlateP(Complex c)
	{
		XY rval=xlateP(c.real(),c.imag());
		return rval;
	}

	Complex gammaOfPressedPoint=Complex.ZERO;
	boolean classifyingPressed=false;
	boolean movingChart=false;
	/**
	 * Gamma under the cursor at the start of a drag; forwardMouseEvent pans so that this gamma
	 * stays under the cursor.
	 */
	public void setPressedPoint(XY at)
	{
		gammaOfPressedPoint=	gammaOfPoint(at);
	}
	/**
	 * Exact inverse of xlateP apart from rounding: subtracting the pixel of gamma 0 removes the
	 * offset term, and dividing by zoom and the half-size minus 4 recovers gamma.
	 */
	Complex gammaOfPoint(Point p)
	{
		Point centerP=xlateP(new Complex(0,0));

		double i=(p.x-centerP.x)/zoom;
		double j=-(p.y-centerP.y)/zoom;

		Complex c=new Complex(i/(centerOfChart.x-4), j/(centerOfChart.y-4));
		return c;
	}


	// SWR circle implementation
	public double swrValues[]=new double[0];
	public double qValues[]=new double[0];
    /**
     * Each SWR becomes a dashed circle centred at gamma 0 with radius equal to the gamma of the
     * SWR. The circle passes through g, -g and the point with coordinates swapped. A value of 0 is
     * treated as 1, and 1 is skipped.
     */
    public void drawSWRCircle()        // draw swr circle
    {
	    for(double swrValue:swrValues)
	    {
		    if(swrValue==0)swrValue=1;                                        // no 0-valued SWRs in display
		    if(swrValue==1)continue;
		    Complex g = SCMath.gamma(new Complex(swrValue, 0), Complex.ONE);
		    XY p1 = xlateP(g);
		    XY p0 = xlateP(g.negate());
		    XY p3 = xlateP(new Complex(g.imag(), g.real()));        // swap expresses rotation of 3D
		    GraphicElement ge = new GraphicElement(GraphicElement.CIRCLE, new Point[]{p1, p3, p0});
		    ge.setStroke(lineStrokeWidth, 5, 2);
		    ge.setColor(Color.BLACK);
		    ge.doMap(map3Dto2D);
		    ge.render(g2);
	    }
    }

	/**
	 * Shared buffer, cleared at the start of each curve drawing.
	 */
	PolyLine polyLine=new PolyLine(100);
    /**
     * Converts each VI impedance to a pixel and draws one polyline; optionally marks the first
     * point with an o and the last with an x.
     */
    public void drawCurve(ArrayList<VI> path,boolean drawO,boolean drawX)
    {
	    if(path==null)return;
	    if(path.size()==0)return;
	    polyLine.clear();
	    for(int i=0;i<path.size();i++)
	    {
		    VI tmpVI=path.get(i);
		    Complex gamma= SCMath.gamma(tmpVI.getZ());
		    int xloc=xlateX(gamma.real());
		    int yloc=xlateY(gamma.imag());
		    polyLine.add(xloc,yloc);
	    }
	    polyLine.draw(g2);
	    if(drawO)
	    {
		    oAt(SCMath.gamma(path.get(0).getZ()));
	    }
	    if(drawX)
	    {
		    xAt(SCMath.gamma(path.get(path.size()-1).getZ()));
	    }
    }
	/**
	 * Draws an imported impedance curve and updates the import tracker for every point. The
	 * operating frequency gets a larger circle, the primary sweep start an o and its end an x,
	 * each only when the import has an impedance there.
	 */
	public void drawImpedancesOnSmith(Impedances imps)
	{
		if(imps==null)return;
		if(imps.getSize()==0)return;
		polyLine.clear();
		ArrayList<Complex> path=imps.getPath();
		for(Complex p:path)
		{
			Complex gamma=SCMath.gamma(p);
			int locx=xlateX(gamma.real());
			int locy=xlateY(gamma.imag());
			closestImportPoint.keepClosest(locx, locy, p);
			polyLine.add(locx, locy);
		}
		polyLine.draw(g2);

		Complex tmp=imps.findImpedance(GBL.getOperatingMHz(), false, false);	// might not be a pure path upward or downward.
		if(tmp!=null)
		{
			operatingAt(SCMath.gamma(tmp));
		}
		tmp=imps.findImpedance(GBL.theScatterGun.getPrimeSweepParamFrom(), false, false);
		if(tmp!=null)
		{
			oAt(SCMath.gamma(tmp));
		}
		tmp=imps.findImpedance(GBL.theScatterGun.getPrimeSweepParamTo(), false, false);
		if(tmp!=null)
		{
			xAt(SCMath.gamma(tmp));
		}


	}
	/**
	 * Draws each circuit item's path in its tag colour and feeds the on-path and end-path
	 * trackers. The item being drag-tuned is thicker, paths are dashed when sweeps are also shown,
	 * and the o and x mark the first item's start and the last item's end.
	 */
	public void drawNewPathTaken()
	{
		if(GBL.theCircuitMenu==null)return;
		ArrayList<ComponentBase> items=GBL.theCircuitMenu.getItems();
		for(ComponentBase item:items)
		{
			g2.setPaint(item.getTagColor());
			ArrayList<VI> path=item.itemPathTaken;
			if(path.isEmpty())continue;

			int strokeWidth=lineStrokeWidth;
			if(item==dragTuneComponent)strokeWidth=4;	// emphasize the one we are tuning
			g2.setStroke(new BasicStroke(strokeWidth ));
			if(showSweeps())setStrokeDashed(strokeWidth,10,3);
			for(VI tmpVI:path)	// record the closest point for clicking on the path. This draws from pathTaken in series.
			{
				closestOnPath.keepClosest(xlateP(SCMath.gamma(tmpVI.getZ())),tmpVI);
		    }
			VI tmpVI=path.get(path.size()-1);
			closestEndPath.keepClosest(xlateP(SCMath.gamma(tmpVI.getZ())),tmpVI);
    		drawCurve(path,item==items.get(0),item==items.get(items.size()-1));
		}
	}
	public void xAt(Complex p,double s)
	{
		// s is a fraction of component height; the default 0.0075 on a 600-pixel chart gives 4.5,
		// rounded to 5, so the diagonals span ±5 pixels.
		int sz=(int)Math.round(s*getHeight());
		int x=xlateX(p.real());
		int y=xlateY(p.imag());
		g2.drawLine(x-sz,y-sz,x+sz,y+sz);
		g2.drawLine(x+sz,y-sz,x-sz,y+sz);
	}
	public void xAt(Complex p)
	{
		xAt(p, 0.0075);
	}
	public void splatAt(Complex gamma,double radius)
	{
		Point p=new Point(xlateX(gamma.real()),xlateY(gamma.imag()));
		splatAt(p, radius);
	}
	boolean splatOutOfBounds=true;
	/**
	 * Six-armed star: a vertical stroke plus two strokes at ±30 degrees. At radius 0.01 on a
	 * 600-pixel chart, r=6, s=3 and c=5.
	 */
	public void splatAt(Point p,double radius)
	{
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(2));

		radius=getHeight()*radius;
		int s=(int)Math.round(Math.sin(Math.PI/6)*radius);
		int c=(int)Math.round(Math.cos(Math.PI/6)*radius);
		int r=(int)Math.round(radius);
		g2.drawLine(p.x, p.y+r, p.x, p.y-r);
		g2.drawLine(p.x-c, p.y-s, p.x+c, p.y+s);
		g2.drawLine(p.x+c, p.y-s, p.x-c, p.y+s);
	}
	/**
	 * Radius is a fraction of height; the default 0.005 gives a 3-pixel radius on a 600-pixel
	 * chart, and operatingAt's 0.0075 gives 5.
	 */
	public void oAt(Point p,double radius)
	{
		int r=(int) Math.round(getHeight()*radius);
		g2.setStroke(new BasicStroke(2));
		g2.drawOval(p.x-r,p.y-r,r*2,r*2);
	}
	public void oAt(Complex pnt,double radius)
	{
		Point p=new Point(xlateX(pnt.real()),xlateY(pnt.imag()));
		oAt(p,radius);
	}
	public void oAt(Complex p)
	{
		oAt(p,0.005);
	}
	public void operatingAt(Complex p)
	{
		oAt(p,0.0075);
	}

	/**
	 * Marks the final path point (the single-frequency result) of every selected plot item.
	 */
	public void drawSingleFreqFinalValue()
	{
		if(GBL.theCircuitMenu==null)return;
		ArrayList<ComponentBase> items=getSmithPlotItems();
		for(ComponentBase item:items)
		{
			ArrayList<VI> itemPathTaken=item.itemPathTaken;
			if(itemPathTaken==null)continue;
			if(itemPathTaken.size()==0)continue;
			VI lastPoint=itemPathTaken.get(itemPathTaken.size()-1);
			g2.setPaint(item.getTagColor());
			g2.setStroke(new BasicStroke(2));
			operatingAt(SCMath.gamma(lastPoint.getZ()));
		}
	}
	/**
	 * Installs the dashed pen on g2 and also returns it, so callers can attach the same pen to a
	 * GraphicElement.
	 */
	public BasicStroke setStrokeDashed(int width,int on,int off)
	{
		BasicStroke pen= new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{on,off}, 0);
		g2.setStroke(pen);
		return pen;
	}

	/**
	 * With more than two sweep parameters, points are drawn unconnected, because no single curve
	 * order exists.
	 */
	public void paint3D()
	{
		if(GBL.theCircuitMenu==null)return;
		ArrayList<ComponentBase> items=getSmithPlotItems();
		for(ComponentBase item:items)
		{
			g2.setStroke(new BasicStroke(lineStrokeWidth));
			g2.setPaint(item.getTagColor());
			ArrayList<VI> path=item.viOutToRightSweep;
			for(VI tmpVI:path)
			{
				Complex gamma=SCMath.gamma(tmpVI.getZ());
				int locx=xlateX(gamma.real());
				int locy=xlateY(gamma.imag());
				closestSweepPoint.keepClosest(xlateP(gamma),tmpVI);
				oAt(new XY(locx, locy));
			}
		}
	}
    public void drawSweptFrequencyForSmith()       // draw swept frequency
    {
	    if(GBL.theCircuitMenu==null)return;
		ArrayList<ComponentBase> items=getSmithPlotItems();
	    for(ComponentBase item:items)
	    {
			g2.setStroke(new BasicStroke(lineStrokeWidth));
		    g2.setPaint(item.getTagColor());
			ArrayList<VI> path = item.viOutToRightSweep;
			for(VI tmpVI:path)		// for displaying near sweep points
			{
				closestSweepPoint.keepClosest(xlateP(SCMath.gamma(tmpVI.getZ())),tmpVI);
		    }
			drawCurve(path,true,true);
	    }
    }
	/**
	 * Feeds the sweep tracker from every point before paint2DWorker splits the flat sweep list
	 * into curves.
	 */
	public void paint2D(ArrayList<SCSimpleParam> params)
	{
		if (GBL.theCircuitMenu==null)
			return;
		ArrayList<ComponentBase> items = getSmithPlotItems();
		for (ComponentBase item : items)
		{
			g2.setColor(item.getTagColor());
			for(VI tmpVI:item.viOutToRightSweep)
			{
				closestSweepPoint.keepClosest(xlateP(SCMath.gamma(tmpVI.getZ())), tmpVI);
			}
	    	paint2DWorker(params, item.viOutToRightSweep);
		}
	}
    /**
     * The sweep list is row-major over the two parameters: index = a·nB + b. With nA=3 and nB=4,
     * a=1 and b=2 gives 6. The first loop draws nA curves along B and the second draws nB curves
     * along A, forming a mesh; indices past the list end are skipped.
     */
    public void paint2DWorker(ArrayList<SCSimpleParam> params,ArrayList<VI> path)        // takes the sweep for two differentiated variables, such as R and F and lays out on Smith Chart
    {
		if(GBL.theCircuitMenu==null)return;
		   g2.setStroke(new BasicStroke(lineStrokeWidth));
		int numDataPointsA = params.get(0).sweepParam.getNumDataPoints();
		int numDataPointsB = params.get(1).sweepParam.getNumDataPoints();
		for (int offsetA = 0; offsetA < numDataPointsA; offsetA++)
		{
			ArrayList<VI> curve = new ArrayList<VI>();
			for (int offsetB = 0; offsetB < numDataPointsB; offsetB++)
			{
				int index = offsetA * numDataPointsB + offsetB;
				if(index<path.size())
				{
					curve.add(path.get(index));
				}
			}
			drawCurve(curve,false,false);
		}
		for (int offsetB = 0; offsetB < numDataPointsB; offsetB++)
		{
			ArrayList<VI> curve = new ArrayList<VI>();
			for (int offsetA = 0; offsetA < numDataPointsA; offsetA++)
			{
				int index = offsetA * numDataPointsB + offsetB;
				if(index >= path.size())
				{
					System.out.println("ROUNDCHART 2d problems OOR:"+path.size()+" offsets:"+offsetA+","+offsetB+" to get"+index);
				}
				else
				{
					curve.add(path.get(index));
				}
			}
			drawCurve(curve,false,false);
		}
     }

	ComponentBase dragTuneComponent=null;
	/**
	 * No change if the same component is set again. Otherwise the circuit menu's drag-tune
	 * parameters are regathered, and a dialog appears if any of the component's tune parameters
	 * lacks a sweep parameter.
	 */
	public void setDragTuneComponent(ComponentBase cb)	// we clicked on a path. Bring up the editable parameters for the current component
	{
		if(cb==dragTuneComponent)return;
		this.dragTuneComponent=cb;
		GBL.theCircuitMenu.gatherDragTuneParams(true);
		if(cb!=null)
		{
			for(SCSimpleParam sp:cb.getDragTuneParameters())
			{
				if(sp.sweepParam==null)
				{
					GBL.doDialog("INTERNAL ERROR, ROUNDCHART: TUNE NOT SWEEPABLE");
				}
			}
		}
		GBL.paintThis(this);
	}
	public ComponentBase getDragTuneComponent()
	{
		return this.dragTuneComponent;
	}

    public void reportImport()
    {
	    Object tag = closestImportPoint.getTag();
	    // Values are only assigned back to the parameters when snap-tune is enabled and button 3
	    // is down.
	    boolean assign=GBL.thePreferencesMenu.snapTuneP() && lastME.btn3P();
	    paramStrings=ChartControl.getImportSweepParamStrings(tag,assign);
		setLastMouseLocation(tag);
        reportSheet.set(paramStrings,splatStrings);
    }
    public void reportSweep()
    {
	    Object tag = closestSweepPoint.getTag();
        writeSplatReport(tag);
	    if(!movingChart)ChartControl.setHighlightedComponent(tag);
    }
    public void reportEndPath()
    {
        Object tag = closestEndPath.getTag();
		setLastMouseLocation(tag);
	    // While panning the chart, hovering does not highlight or select components.
	    if(!movingChart)
	    {
		    ChartControl.setHighlightedComponent(tag);
		    selectComponentContaining(tag);
	    }
    }
    public void reportOnPath()
    {
        Object tag = closestOnPath.getTag();
		setLastMouseLocation(tag);
	    if(!movingChart)
	    {
		    ChartControl.setHighlightedComponent(tag);
		    selectComponentContaining(tag);
	    }
    }
    public void selectComponentContaining(Object tag)
    {
	    ComponentBase found=ChartControl.findComponentContaining(tag);		// we are over a component, not just its plot
	    if(found==null)return;
	    // Only a button-3 press selects the component for drag tuning.
	    if(lastME.pressedP() && lastME.btn3P())
	    {
			setDragTuneComponent(found);	// drag tune it! It's the most recently selected
	    }
    }

    int counter=0;
    /**
     * Initialised far outside the chart so that the first comparison with the mouse impedance
     * always differs.
     */
    Complex reportedPoint=new Complex(-1000000,-1000000);
    /**
     * Picks what to report in priority order: imports, then sweep points, then path end points,
     * then any path point, each within 10 of the mouse. Sweep parameter text is cleared before the
     * path checks so stale values do not linger.
     */
    public void reportSplat(boolean show)
    {
		// LMI will be set if we are to print it.
		if(!lastME.pressedP() && reportedPoint.equals(getLMI()))
		{
			return;	// no redraw needed
		}
		// During a button-3 drag-tune, the chart is recomputed and the event consumed instead of
		// producing a report.
		if(dragTuneComponent!=null && lastME.btn3P() && lastME.draggedP())
		{
			GBL.updateChart("RoundChart report Splat");
			lastME.consume();
			return;
	    }

		if(closestImportPoint.closestD<10)
	    {
	    	ChartControl.setHighlightedComponent(null);
			reportImport();
	    	return;
	    }
	    if(closestSweepPoint.closestD<10)
	    {
	    	reportSweep();
	    	return;
	    }
	    paramStrings.clear();
	    reportSheet.set(paramStrings,splatStrings);	// erase the sweep param string from the screen
		if(closestEndPath.closestD<10)
	    {
	    	reportEndPath();
	    	return;
	    }
	    if(closestOnPath.closestD<10)
	    {
	    	reportOnPath();
	    	return;
	    }
	}

    public void writeSplatReport(Object tag)
    {
	    setLastMouseLocation(tag);
	    ArrayList<SCSimpleParam> params = GBL.theScatterGun.getActiveSweepParams();
	    boolean assign=GBL.thePreferencesMenu.snapTuneP() && lastME.btn3P();
	    paramStrings=ChartControl.getSweepParamValueStrings(params,assign,tag);
        reportSheet.set(paramStrings,splatStrings);
    }


	/**
	 * Each wheel step divides zoom by the wheel gain for positive amounts and multiplies it for
	 * negative ones; two steps at gain 1.1 divide by 1.21.
	 */
	public void processWheel(MouseEventHolder meh)
	{
		int amount= meh.wheelAmount();
		Complex gamma=gammaOfPoint(meh.getLocationInThis(this));
		Complex oldZoom=new Complex(zoom,0);
		double minZoom = GBL.thePreferencesMenu.getChartMinimumScale();
		while(amount!=0)
		{
			if(amount>0)
			{
				zoom/=GBL.thePreferencesMenu.getWheelGain();
			}
			else
			{
				zoom*=GBL.thePreferencesMenu.getWheelGain();
			}
			amount-=Math.signum(amount);
		}
		// At the minimum scale the zoom is clamped and the offset reset to (0, zoom-1), skipping
		// the cursor-hold calculation.
		if(zoom<minZoom)
		{
			zoom=minZoom;
			gammaOffset=new Complex(0,zoom-1);
			GBL.paintThis(this);
			return;
		}

		zoom= Math.min(zoom, 200.0);
		Complex newZoom=new Complex(zoom,0);

		// we want to hold the point under the wheel steady.
		Complex tmp=(gamma.minus(gammaOffset).times(oldZoom)).minus(gamma.times(newZoom));
		// Solves for the offset that keeps the cursor's gamma on the same pixel: new offset = g -
		// (g - old offset)·old/new. For g=0.5, offset 0 and zoom going from 1 to 2, this gives
		// 0.25, and (0.5-0.25)·2 = 0.5·1.
		tmp=tmp.safeDiv(newZoom).negate();
		gammaOffset=tmp;
		GBL.paintThis(this);
	}

	public void forwardMouseEvent(MouseEventHolder meh)
	{
		// Stored for the paint and report steps, which test button and drag state on it.
		lastME=meh;
		XY loc=meh.getLocationInThis(this);
		if(meh.wheelP())
		{
			processWheel(meh);
			return;
		}
		else if(meh.btn3P() && meh.draggedP() && this.dragTuneComponent!=null)
		{
			// A button-3 drag on a tune component needs at least one drag-tunable parameter;
			// otherwise a dialog appears and the event is dropped.
			if( GBL.theCircuitMenu.gatherDragTuneParams(false).size()==0)
			{
				GBL.doDialog("ERROR: no drag tunable parameters");
				return;
			}
		}
		if(meh.pressedP()&& !meh.draggedP())	// new drag
		{
			classifyingPressed=true;
			movingChart=false;
			setPressedPoint(loc);
		}
		if(meh.pressedP() | meh.draggedP())
		{
			setLastMouseLocation(loc);	// will set the lastMouseImpedance if btn1 or btn3 is pressed
		}
		if(meh.draggedP())
		{
			// Subtracting the gamma difference restores the press-time gamma under the cursor,
			// because gammaOfPoint uses the updated offset on the next event.
			if(movingChart)
			{
				Complex newPoint=gammaOfPoint(loc);
				Complex diff=newPoint.minus(gammaOfPressedPoint);
				gammaOffset=gammaOffset.minus(diff);
			}
		}
		if(meh.releasedP())
		{
			// Release ends drag tuning and clears the highlight.
			setDragTuneComponent(null);
			ChartControl.setHighlightedComponent(null);
		}
	}


	/**
	 * Skips work when no button is pressed and the mouse impedance was already reported. The sheet
	 * is hidden when that impedance lies outside the unit circle or its pixel falls outside the
	 * bounds.
	 */
	public void updateReport()
    {
		if(!lastME.pressedP())
		{
			if(reportedPoint.equals(getLMI()))return;
		}
		splatOutOfBounds= SCMath.gamma(getLMI()).magnitude()>1 || !getBounds().contains(getLastMouseXY());		// check in bounds before splat!
		reportSheet.setVisible(!splatOutOfBounds);
	   if(splatOutOfBounds)	return;
 	   {
 		   splatStrings = ChartControl.getSWRReportStrings(getLMI());
	   }
	   reportSheet.set(paramStrings,splatStrings);
    }

	/**
	 * Reads entities until the ROUNDCHART end tag and discards unknown ones. lmiR must precede
	 * lmiX, because the impedance is set when lmiX arrives, using the stored real part; toString
	 * writes them in that order.
	 */
	public void fromXMLLike(XMLLike xmlLike)
	{
		double tmplmiR=0;
		while(xmlLike.continueUntilEnd("ROUNDCHART"))
		{
			if(xmlLike.takeEntityIf("gammaOffsetReal"))
			{
				gammaOffset=new Complex(xmlLike.getDouble(),gammaOffset.imag());
			}
			else if(xmlLike.takeEntityIf("gammaOffsetImag"))
			{
				gammaOffset=new Complex(gammaOffset.real(),xmlLike.getDouble());
			}
			else if(xmlLike.takeEntityIf("swr"))
			{
				// The loaded text is then checked and actioned like a user entry in the field.
				swrParam.setFieldText(xmlLike.getEscapedTextString());
				swrParam.checkAndAction(true);
			}
			else if(xmlLike.takeEntityIf("q"))
			{
				qParam.setFieldText(xmlLike.getEscapedTextString());
				qParam.checkAndAction(true);
			}
			else if(xmlLike.takeEntityIf("zoom"))
			{
				zoom=xmlLike.getDouble();
			}
			else if(xmlLike.takeEntityIf("displayMode"))
			{
				setDisplayMode(xmlLike.getTextString());
			}
			else if(xmlLike.takeEntityIf("magValue"))
			{
				magValue=xmlLike.getDouble();
			}
			else if(xmlLike.takeEntityIf("lmiR"))
			{
				tmplmiR=xmlLike.getDouble();
			}
			else if(xmlLike.takeEntityIf("lmiX"))
			{
				setLMI(new Complex(tmplmiR, xmlLike.getDouble()),"from xml");
			}
			else
			{
				xmlLike.discardEntity();
			}
		}
	}
	/**
	 * Writes the view state in a form that fromXMLLike reads back.
	 */
	public String toString()
	{
		String rval="";
		rval+=XMLLike.encapsulate("displayMode",sweepButton.getValue());
		Complex lmi=getLMI();
		rval+=XMLLike.encapsulate("gammaOffsetReal",gammaOffset.real());
		rval+=XMLLike.encapsulate("gammaOffsetImag",gammaOffset.imag());
		rval+=XMLLike.encapsulate("zoom",zoom);
		rval+=XMLLike.encapsulate("swr",swrParam.getFieldText());
		rval+=XMLLike.encapsulate("q",qParam.getFieldText());
		rval+=XMLLike.encapsulate("lmiR",lmi.real());
		rval+=XMLLike.encapsulate("lmiX",lmi.imag());

		rval=XMLLike.encapsulate("ROUNDCHART",rval);
		return rval;
	}


	/**
	 * The plot menu is rebuilt from the circuit menu's current items, then the chart is laid out
	 * and repainted.
	 */
	public void updatePlotMenu(ArrayList<ComponentBase> items)
	{
		plotMenu.rebuild(GBL.theCircuitMenu.getItems());
		layOut();
		GBL.paintThis(this);
	}
	public ArrayList<ComponentBase> getSmithPlotItems()
	{
		return plotMenu.getPlotItems(GBL.theCircuitMenu.getItems());
	}
	/**
	 * Shows the full-chart prompt while sweeps are displayed but no item is selected for plotting;
	 * it only repaints when the visibility changes.
	 */
	public void checkItemToPlot()
	{
		if (GBL.theScatterGun !=null)
		{
			boolean show=showSweeps() && getSmithPlotItems().size()==0;
			if(show!=selectItemsToPlotMessage.isVisible())
			{
				selectItemsToPlotMessage.setVisible(show);
				GBL.paintThis(selectItemsToPlotMessage);
			}
		}

	}

	/**
	 * Hides the interactive controls for printing; amPrinting also keeps the sweep button and plot
	 * menu hidden during paint.
	 */
	public void prepareForPrint(boolean printing)
	{
		amPrinting=printing;
		showingLabel.setVisible(!printing);
		sweepButton.setVisible(!printing);
		qParam.setVisible(!printing);
		swrParam.setVisible(!printing);
	}
	/**
	 * Returns to the unzoomed view centred on gamma 0.
	 */
	public void resetChartSize()
	{
		gammaOffset=Complex.ZERO;
		zoom=1;
		GBL.updateChart("theRoundChart reset");
	}
	/**
	 * Returns whichever overlay parameter field has focus, or null when neither does.
	 */
	public SCSimpleParam seekFocus()
	{
		// return a quick handle to one of the controls
		if(qParam.hasFocus())return qParam;
		if(swrParam.hasFocus())return swrParam;

		return null;
	}

}
