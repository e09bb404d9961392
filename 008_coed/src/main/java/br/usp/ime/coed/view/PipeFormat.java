package br.usp.ime.coed.view;

import br.usp.ime.coed.ProgramColors;

import java.awt.Color;

/**
 * Basic color format of lines.
 */
public class PipeFormat {
  /** Pipe color */
  private Color lineColor;
  
  /** Arrow width */
  private int arrowWidth;
  
  /** Arrow Length */
  private int arrowLength;
  
  /** true if the animation is dashed */
  private boolean dashed; 
  
  /** Default format */
  private static PipeFormat defaultFormat = new PipeFormat(ProgramColors.getPipeColor(), 4 , 6, false);
  
  /** Animation format */
  private static PipeFormat animationFormat = new PipeFormat(ProgramColors.getAnimationColor(), 4 , 6 , true);
  
  /** Get default format */
  public static PipeFormat getDefaultFormat(){
    // The same shared instance is returned on every call. The class has no setters, so it never
    // changes after construction.
    return defaultFormat;
  }
  
  /** Get the animation format */
  public static PipeFormat getAnimationFormat(){
    // Differs from the default only in colour and the dashed flag. Both draw arrows 4 wide and 6
    // long.
    return animationFormat;
  }
  
  /**
   * Constructor
   * 
   * @param lineColor
   * @param arrowWidth
   * @param arrowLength
   * @param dashed
   */
  public PipeFormat(Color lineColor, int arrowWidth, int arrowLength, boolean dashed){
    // Values are stored as given, with no checks on range or null.
    this.lineColor = lineColor;
    this.arrowWidth = arrowWidth;
    this.arrowLength = arrowLength;
    this.dashed = dashed;
  }
  
  /** Get the color of line */
  public Color getLineColor(){
    return lineColor;
  }
  
  /** Get the arrow width */
  public int getArrowWidth(){
    return arrowWidth;
  }
  
  /** Get the arrow length */
  public int getArrowLength(){
    return arrowLength;
  }
  
  /** Return true if the animation is dashed */
  public boolean isDashed(){
    return dashed;
  }

  
}
