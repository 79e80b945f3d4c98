/*
 * Groups a background, a list of extras and three positions, each with a primary and a secondary
 * element, and draws, releases caches, flags and hit-tests them together. getPrimary and
 * getSecondary map positions 0 to 2 to fields and give null otherwise. Draw order is background,
 * extras in list order, then each position's primary before its secondary. Flag bit 1 marks a
 * pressed position, and bits 0x30 survive state rewrites, so after handleTouch at most one
 * position is pressed.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class SpriteLayers
{

  public BaseElement background;
  public BaseElement primary0, secondary0;
  public BaseElement primary1, secondary1;
  public BaseElement primary2, secondary2;
  /**
   * One paint is shared by every element's draw.
   */
  public Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
  public ArrayList<BaseElement> extras = new ArrayList<BaseElement>();

  public BaseElement getPrimary( int index )
  {
    switch( index )
    {
      case 0:
        return primary0;
      case 1:
        return primary1;
      case 2:
        return primary2;
    }
    return null;
  }

  public BaseElement getSecondary( int index )
  {
    switch( index )
    {
      case 0:
        return secondary0;
      case 1:
        return secondary1;
      case 2:
        return secondary2;
    }
    return null;
 }
  
  public void draw( Canvas cnv, float scale )
  {
    // The background uses the full scale and the rest use scale minus 1. 1.5 gives 1.5 and 0.5,
    // while 1 draws only the background.
    if( scale <= 0 ) return;
    if( background != null && background.visible ) background.draw( cnv, scale, paint );
    scale -= 1;
    if( scale <= 0 ) return;
    int len = extras.size();
    for( int i = 0; i < len; i++ ) {
      BaseElement element = extras.get( i );
      if( element.visible ) element.draw( cnv, scale, paint );
    }
    for( int i = 0; i < 3; i++ )
    { BaseElement element = getPrimary(i);
      if( element != null && element.visible ) element.draw( cnv, scale, paint );  
      element = getSecondary(i);
      if( element != null && element.visible ) element.draw( cnv, scale, paint );
    }
    
  }
  
  public void update()
  {
    // Unlike draw, every element is released whether visible or not.
    if( background != null ) background.releaseCache();
    int len = extras.size();
    for( int i = 0; i < len; i++ ) extras.get(i).releaseCache();
    for( int i = 0; i < 3; i++ )
    { BaseElement element = getPrimary(i);
      if( element != null ) element.releaseCache();  
      element = getSecondary(i);
      if( element != null ) element.releaseCache();
    }
  }

  public boolean handleTouch( int xp, int yp )
  {
    // zapamiętaj pozycję, która była dotąd wciśnięta
    int ally = -1;
    for( int i = 0; i < 3; i++ )
    { BaseElement e1 = getPrimary(i), e2 = getSecondary(i);
      if( e1 != null && (e1.flags & 1) != 0 )
      { ally = i;
        break;
      }
      if( e2 != null && (e2.flags & 1) != 0 )
      { ally = i;
        break;
      }
    }
    // Every position is unpressed before testing, so only the new hit stays marked.
    clearStates();
    for( int i = 0; i < 3; i++ )
    { BaseElement e1 = getPrimary(i), e2 = getSecondary(i);
      // The lowest visible hit position wins.
      if( e1 != null && e1.visible && e1.contains(xp, yp) ||
          e2 != null && e2.visible && e2.contains(xp, yp) )
      { setStateAt( i, 1 );
        // Returns true if the pressed position changed: 1 before and 2 now gives true, while 1
        // again gives false.
        return ally != i;
      }
    }
    // A miss reports a change only if something had been pressed.
    return ally != -1;
  }

  /** zwraca indeks trafionej pozycji albo -1.
   * czyści przy tym flagi stanu elementów */
  public int hitTest( int xp, int yp )
  {
    // Like handleTouch it unpresses everything, but it marks no position.
    clearStates();
    for( int i = 0; i < 3; i++ )
    { BaseElement e1 = getPrimary(i), e2 = getSecondary(i);
      if( e1 != null && e1.visible && e1.contains(xp, yp) ||
          e2 != null && e2.visible && e2.contains(xp, yp) )
        return i;
    }
    return -1;
  }
  
  public void setFlags( int flagback, int flags )
  {
    // The background gets its own value; extras and positions share the other.
    if( background != null ) background.flags = flagback;
    int len = extras.size();
    for( int i = 0; i < len; i++ ) extras.get(i).flags = flags;
    for( int i = 0; i < 3; i++ )
    { BaseElement elem = getPrimary(i);
      if( elem != null ) elem.flags = flags;
      elem = getSecondary(i);
      if( elem != null ) elem.flags = flags;
    }
  }

  /** ustawia stan elementów na danej pozycji, zachowując bity 0x30 flag */
  public void setStateAt( int pos, int state )
  {
    BaseElement elem = getPrimary(pos);
    // Bits 0x30 are kept and the rest replaced: flags 0x31 with state 0 become 0x30.
    if( elem != null ) elem.flags = elem.flags & 0x30 | state;
    elem = getSecondary(pos);
    if( elem != null ) elem.flags = elem.flags & 0x30 | state;
  }
  
  /** czyści flagi stanu elementów (poza bitami 0x30) */
  public void clearStates()
  { for( int i = 0; i < 3; i++ )
    { BaseElement elem = getPrimary(i);
      // Only the three positions are cleared, not the background or the extras.
      if( elem != null ) elem.flags &= 0x30;
      elem = getSecondary(i);
      if( elem != null ) elem.flags &= 0x30;
    }
  }

}
