/*
 * Runs the battle stage: a grid of fighter cells for two sides, target selection over that grid,
 * and a step-by-step pipeline that plays queued server actions one at a time. Actions enter
 * pendingEffects through addEffect. updateBattle starts the first one with applyAction, which
 * moves the sender and files it in senderEffects. When the sender's opening finishes,
 * handleSenderAction and processEffects apply strikes, damage, status changes and cell changes to
 * the targets. Reacting targets wait in targetEffects and knocked-back fighters in movingFighters,
 * and the next action starts only when the sender and target lists are both empty. draw renders
 * effects, reserve fighters and the grid back to front, using static coordinate tables that
 * remapCoordinates scales to the screen before the singleton is built.
 */
package game.work.main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import app.map.Animation;
import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.Record;
import app.net.StringParam;
import app.net.Timeout;
import app.net.Value;
import game.work.skill.Action;
import game.work.skill.BattleCell;
import game.work.skill.EffectList;
import game.work.skill.Fighter;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Skill;
import game.work.skill.Station;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.KeyValueCursor;

/**
 * Single battle manager shared through getInstance; all battle state lives in the instance except
 * the coordinate and slot tables, which are static and shared.
 */
public final class BattleManager
{
    /**
     * Screen coordinates for the ten cells of grid side 0, with x values in row 0 and y values in
     * row 1; entry i goes to the cell whose flattened index is slotOrder[0][i], so entry 0 (195,
     * 280) lands at row 0, column 1.
     */
    private static final short[][] leftSlots = { { 195, 233, 157, 271, 309, 168, 206, 130, 244, 282 }, { 280, 262, 297, 245, 227, 243, 228, 263, 212, 195 } };
    /**
     * Same layout as leftSlots for grid side 1; initSide also maps these through slotOrder[0], so
     * entry 0 (100, 132) lands at row 0, column 1 of that side.
     */
    private static final short[][] rightSlots = { { 100, 138, 60, 176, 214, 76, 114, 38, 152, 190 }, { 132, 117, 147, 102, 87, 96, 81, 111, 66, 51 } };
    /**
     * Three draw positions for reserveRoster fighters, x values in row 0 and y values in row 1;
     * draw shows at most three reserve fighters because of this length.
     */
    private static final short      effectPositions[][] = { { 20, 20, 20}, {200, 290, 90}};
    
    /**
     * Maps a 0-based slot number to a flattened cell index row * 5 + column, with one row per grid
     * side. Side 1's row is side 0's with its halves swapped, so slot 0 is cell 1 (row 0) on side
     * 0 but cell 6 (row 1, column 1) on side 1. placeFighter, getCell and positionToId all go
     * through this table, so changing it moves every fighter and changes every position id.
     */
    static final byte[][]    slotOrder = { { 1, 2, 0, 3, 4, 6, 7, 5, 8, 9 }, { 6, 7, 5, 8, 9, 1, 2, 0, 3, 4 } };
    /**
     * Number of values in each position Record; makePosition writes indexes 0 to 2, so this must
     * stay at least 3.
     */
    public static byte               actionArgCount          = 3;
    /**
     * Cells indexed as [grid side][row][column], 2 x 2 x 5 once initSide has run for both sides.
     * Grid side 0 holds the camp whose id prefix equals userSide, as getCell and positionToId map
     * it.
     */
    public                   BattleCell[][][] grid                 = new BattleCell[ 2 ][][];
    public byte                        m_sideIndex;
    /**
     * Camp number of the local player, read by getCell and positionToId to decide which camp is
     * grid side 0; 1 and 2 are the two camps, 3 marks a spectator, and initUserSide overwrites the
     * default of 2.
     */
    public                   byte      userSide              = 2;
    /**
     * Grid fighters keyed by their type id; draw and the type 7 and 8 actions remove entries when
     * fighters leave their cells.
     */
    public                   KeyValueCursor              fighters              = new KeyValueCursor();
    /**
     * Random offsets passed to every drawFighter call and to the tile map origin while the shake
     * timer runs; both return to 0 when it expires.
     */
    private byte                        shakeX;
    private byte                        shakeY;
    /**
     * Raised by placeFighter; it is public, and nothing in this class sets it back to false.
     */
    public boolean pendingSwitch;
    /**
     * Queue of Actions for the current batch, played front to back by updateBattle. null means no
     * batch is running; an empty Vector means the batch has finished and the server still has to
     * be told, which updateBattle does before setting it back to null.
     */
    private Vector pendingEffects;
    /**
     * Created on the first shaking hit and restarted by later ones; updateBattle jitters the view
     * only while it runs.
     */
    private Timeout shakeTimer;
    /**
     * Fighters kept off the grid; draw places up to three of them at effectPositions, and
     * initUserSide looks for the player here when the grid lacks it.
     */
    public KeyValueCursor reserveRoster;
    /**
     * Animations drawn before the fighters, so they appear beneath them; created on first use by
     * handleSenderAction for ids that Animation.isSpecialId accepts.
     */
    private EffectList effects;

    /**
     * Animations drawn after the grid, on top of the fighters, for the other hit effect ids.
     */
    private EffectList overlayEffects;
    
    /**
     * Id sent with the end-of-batch packet; -1 until setActiveId is called.
     */
    private short                       m_idActiveFightObj      = -1;
    /**
     * Senders whose opening action is playing; when it finishes updateBattle runs
     * handleSenderAction for them, and a sender stays here while that returns false.
     */
    private Vector                      senderEffects    = new Vector();
    /**
     * Fighters whose reaction must finish before the next action may start; updateBattle removes
     * each one once its actions are done.
     */
    private Vector                      targetEffects   = new Vector();
    /**
     * Fighters stepping through the move-state sequence in updateBattle (1 to 2 to 0, or 4 to 0)
     * after a bit-1 effect or a move state 4.
     */
    private Vector                      movingFighters       = new Vector();
    /**
     * Start delay for the next batched attack move; applyMove adds 300 per attacker and
     * updateBattle resets it to 0 when a new action starts.
     */
    private int                         effectDelay;
    /**
     * Shared manager created by getInstance and dropped by reset.
     */
    static BattleManager   instance;

    /**
     * Builds both grid sides from the static tables as they are at this moment; BattleCell
     * receives the short values themselves, so later remapCoordinates calls do not move an
     * existing grid.
     */
    private BattleManager()
    {
        initSide( 0, leftSlots );
        initSide( 1, rightSlots );
    }

    /**
     * Collects a window of size cells around column direction in grid[row][col], where row is used
     * as the grid side and col as the row within it. The window starts at direction - size / 2 and
     * must fit in the row, else 0 is returned: size 3 at column 2 covers columns 1 to 3, while
     * size 2 at column 0 would start at -1 and fails. vector is replaced only when some cell in
     * the window qualifies, and then lists every window cell, occupied or not; the result counts
     * the qualifying ones.
     */
    private int countInWindow( Vector vector, boolean sameSide, int sideIndex, int size, int row, int col, int direction )
    {
    	
        int len = grid[ row ][ col ].length;
        
        int startIdx = direction - size / 2;
        
        if ( startIdx < 0 )
        {
            return 0;
        }
        
        if ( startIdx + size > len )
        {
            return 0;
        }
        
        int baseIdx = startIdx;
        
        // k counts cells while baseIdx walks the window; the scan stops at the first qualifying
        // fighter.
        for ( int k = 0; k < size; baseIdx++ )
        {
            BattleCell cell = grid[ row ][ col ][ baseIdx ];
            
            Fighter fighter = ( Fighter ) cell.getFighter();
            
            if ( fighter != null )
            {
                // A fighter qualifies when isTargetable accepts sideIndex and it is alive for a
                // normal pick, or dead when sameSide is set.
                if ( fighter.isTargetable( sideIndex ) && (( !sameSide && !fighter.isDead() ) || ( sameSide && fighter.isDead() )) )
                {
                    // the centre cell is listed first
                    int count = 0;
                    // Earlier contents are dropped only now, so a window with no qualifying
                    // fighter leaves vector untouched.
                    vector.removeAllElements();
                    vector.addElement( makePosition( row, col, direction ) );
                    
                    cell = grid[ row ][ col ][ direction ];
                    fighter = ( Fighter ) cell.getFighter();
                    
                    if ( fighter != null )
                    {
                        if ( fighter.isTargetable( sideIndex ) && (( !sameSide && !fighter.isDead() ) || ( sameSide && fighter.isDead() )) )
                        {
                            count = 1;
                        }
                    }
                    
                    // startIdx is reused as the cursor and i counts size steps, so every window
                    // column except the centre is added once after it.
                    for ( int i = 0; i < size; startIdx++ )
                    {
                        if ( direction != startIdx )
                        {
                            vector.addElement( makePosition( row, col, startIdx ) );
                            
                            cell = grid[ row ][ col ][ startIdx ];
                            fighter = ( Fighter ) cell.getFighter();
                            if ( fighter != null )
                            {
                                if ( fighter.isTargetable( sideIndex ) && (( !sameSide && !fighter.isDead() ) || ( sameSide && fighter.isDead() )) )
                                {
                                    count++;
                                }
                            }
                        }
                        
                        i++;
                    }
                    
                    return count;
                }
            }
            
            k++;
        }
        
        return 0;
    }


    /**
     * Builds a position Record of three bytes: grid side, row and column in that order, as read
     * back by getFighterByPos, scanForTarget and positionToId. Values are cast to byte, so they
     * must stay within -128..127.
     */
    public static Record makePosition( int slot, int index, int line )
    {
        Record record = new Record( actionArgCount );
        Value[] values = record.values;
        values[ 0 ] = new ByteValue( ( byte ) slot );
        values[ 1 ] = new ByteValue( ( byte ) index );
        values[ 2 ] = new ByteValue( ( byte ) line );
        return record;
    }

    /**
     * Scales the y rows of the three coordinate tables by the ratio of screen height to design
     * height, and the x rows by the width ratio, each through CommonUtil.scaleProportion. The
     * tables are changed in place; the grid takes its cell coordinates when built, so this has to
     * run before getInstance creates the manager, while effectPositions is read at draw time and
     * follows at once.
     */
    public static void remapCoordinates()
    {
        if ( GameScreen.screenHeight != GameConstants.designHeight )
        {
            for ( int i = 0; i < leftSlots[ 1 ].length; i++ )
            {
                leftSlots[ 1 ][ i ] = ( short ) CommonUtil.scaleProportion( GameScreen.screenHeight, GameConstants.designHeight, leftSlots[ 1 ][ i ] );
            }

            for ( int i = 0; i < rightSlots[ 1 ].length; i++ )
            {
                rightSlots[ 1 ][ i ] = ( short ) CommonUtil.scaleProportion( GameScreen.screenHeight, GameConstants.designHeight, rightSlots[ 1 ][ i ] );
            }

            for ( int i = 0; i < effectPositions[ 1 ].length; i++ )
            {
                effectPositions[ 1 ][ i ] = ( short )CommonUtil.scaleProportion (GameScreen.screenHeight, GameConstants.designHeight, effectPositions[ 1 ][ i ] );
            }
        }

        if ( GameScreen.screenWidth != GameConstants.designWidth )
        {
            for ( int i = 0; i < leftSlots[ 0 ].length; i++ )
            {
                leftSlots[ 0 ][ i ] = ( short ) CommonUtil.scaleProportion( GameScreen.screenWidth, GameConstants.designWidth, leftSlots[ 0 ][ i ] );
            }

            for ( int i = 0; i < rightSlots[ 0 ].length; i++ )
            {
                rightSlots[ 0 ][ i ] = ( short ) CommonUtil.scaleProportion( GameScreen.screenWidth, GameConstants.designWidth, rightSlots[ 0 ][ i ] );
            }

            for ( int i = 0; i < effectPositions[ 0 ].length; i++ )
            {
                effectPositions[ 0 ][ i ] = ( short )CommonUtil.scaleProportion (GameScreen.screenWidth, GameConstants.designWidth, effectPositions[ 0 ][ i ] );
            }
        }
    }

    /**
     * Creates 2 rows of 5 cells for one grid side and gives each cell its coordinates. Entry i of
     * coords goes to flattened index slotOrder[0][i], split as row = index / 5 and column = index
     * % 5. Both sides use slotOrder[0] here, so each side's table must be laid out in that order;
     * every cell is filled, because slotOrder[0] lists each of the ten indexes once.
     */
    private void initSide( int index, short[][] coords )
    {
        grid[ index ] = new BattleCell[ 2 ][];
        BattleCell[][] side = grid[ index ];

        for ( int i = 0; i < side.length; i++ )
        {
            side[ i ] = new BattleCell[ 5 ];
        }

        for ( int i = 0; i < coords[ 0 ].length; i++ )
        {
            int direction = slotOrder[ 0 ][ i ];
            // The divisor is the row length, 5, so indexes 0-4 fall in row 0 and 5-9 in row 1.
            int slot = direction / side[ 0 ].length;
            int cell = direction % side[ 0 ].length;
            side[ slot ][ cell ] = new BattleCell( coords[ 0 ][ i ], coords[ 1 ][ i ] );
        }
    }

    /**
     * Reports a diagnostic line by sending it as a StringParam packet through PacketHelper.
     */
    public static void debugLog( String text )
    {
        PacketHelper.sendPacket( new StringParam( text ) );
    }

    /**
     * Draws each animation at its tileX/tileY and drops the ones that are not looping and have
     * finished, after their last frame is drawn. The loop runs backwards so removing the current
     * element does not skip another; a null list draws nothing.
     */
    private static void drawEffects( Graphics g, EffectList effectGroup )
    {
        if ( effectGroup != null )
        {
            Vector effects = effectGroup.getItems();

            for ( int i = effects.size() - 1; i >= 0; i-- )
            {
                Animation effect = ( Animation ) effects.elementAt( i );
                effect.draw( effect.tileX, effect.tileY, g );

                if ( !effect.isLooping() && effect.isFinished() )
                {
                    effects.removeElement( effect );
                }
            }
        }
    }

    /**
     * Queues action 6 toward the fighter's own screenX/screenY, the cell position placeFighter
     * stored, with no delay, then pushes action 1.
     */
    private static void finishFighter( Fighter fighter )
    {
        fighter.enqueue( ( byte ) 6, fighter.screenX, fighter.screenY, 0, null );
        fighter.pushAction( ( byte ) 1 );
    }

    /**
     * Queues the move to point with the current effectDelay and raises it by 300, so attackers
     * batched by updateBattle start at 0, 300 and 600.
     */
    private void applyMove( Fighter fighter, Point point )
    {
        fighter.enqueue( ( byte ) 6, point.x, point.y, effectDelay, null );
        effectDelay += 300;
    }

    /**
     * Takes the fighter out of senderEffects and targetEffects before it leaves the battle, so
     * updateBattle does not keep waiting on it, and logs under context when it was still listed in
     * either.
     */
    private void checkLeftovers( Fighter fighter, String context )
    {
        if ( removeFromList( senderEffects, fighter ))
        {
            debugLog( context + " Battle:delProcessFighter: \u5b8c\u6210\u540em_vecSenderEffect\u5c45\u7136\u8fd8\u6709\u5728\u5904\u7406\u7684fighter, id=" + fighter.getTypeId() );
        }

        if ( removeFromList( targetEffects, fighter ))
        {
            debugLog( context + " Battle:delProcessFighter: \u5b8c\u6210\u540em_vecTargetEffect\u5c45\u7136\u8fd8\u6709\u5728\u5904\u7406\u7684fighter, id=" + fighter.getTypeId() );
        }
    }

    /**
     * Appends fighter unless the same object is already present; removeFromList drops only the
     * first match, so this is what lets one removal empty a fighter from a list.
     */
    private static void addUnique( Fighter fighter, Vector list )
    {
        int n = list.size();

        for ( int i = 0; i < n; i++ )
        {
            if ( fighter == list.elementAt( i ) )
            {
                return;
            }
        }

        list.addElement( fighter );
    }

    /**
     * Tries collectTargets at each column of one row, starting at pos's column and stepping left
     * or right with wrap-around, until one gives a hit. For a 5-column row starting at column 3
     * and searching left, the columns tried are 3, 2, 1, 0, 4. On a hit, result holds the target
     * positions and true is returned; after n misses result is unchanged.
     */
    private boolean scanForTarget( Vector result, int skillType, boolean canSelectFriend, int sideIndex, int excludedId, Record pos, boolean searchLeft )
    {
        int slot = pos.getInt( 0 );
        int row = pos.getInt( 1 );
        int direction = pos.getInt( 2 );
        int n = this.grid[ slot ][ row ].length;

        for ( int i = 0; i < n; i++ )
        {
            int hits = collectTargets( result, skillType, canSelectFriend, sideIndex, slot, row, direction, excludedId );

            if ( hits > 0 )
            {
                return true;
            }

            direction = ( searchLeft ? direction - 1 : direction + 1 );
            // Adding n before the modulo makes a step from column 0 to -1 wrap to n - 1 instead of
            // staying negative.
            direction = ( direction + n ) % n;
        }

        return false;
    }

    /**
     * Removes the first element identical to fighter, compared by reference, and reports whether
     * one was found.
     */
    private static boolean removeFromList( Vector list, Fighter fighter )
    {
        for ( int i = 0; i < list.size(); i++ )
        {
            if ( fighter == list.elementAt( i ) )
            {
                list.removeElementAt( i );
                return true;
            }
        }

        return false;
    }

    /**
     * Starts an action: gives the sender its opening moves and files it in senderEffects so
     * handleSenderAction runs when they finish. It also applies effects at once for type 3 and
     * moves guardians for type-5 effects. Returns true when guardians were found or the action has
     * a follow-up; updateBattle stops batching further attacks at a true result.
     */
    private boolean applyAction( Fighter sender, Action action )
    {
        switch( action.type )
        {
            // Type 3 plays action 4 then 1 on the sender; its effects are applied right after the
            // switch.
            case 3:
            {
                sender.pushAction( ( byte ) 4 );
                sender.pushAction( ( byte ) 1 );
                break;
            }

            // Type 1 looks up its target by fighter id and walks the sender to the target's attack
            // point.
            case 1:
            {
                Fighter target = getFighter( action.targetId );

                if ( target != null )
                {
                    applyMove( sender, target.getAttackPoint() );
                }
                else
                {
                    debugLog( "\u666e\u901a\u653b\u51fb\u627e\u4e0d\u5230\u76ee\u6807, \u76ee\u6807id=" + action.targetId );
                }

                break;
            }

            // Type 99 resolves targetId as a position id through getCell, not as a fighter id.
            // With count 0 the sender only plays action 4; otherwise it moves to the target.
            case 99:
            {
                if ( action.count == 0 )
                {
                    sender.pushAction( ( byte ) 4 );
                }
                else
                {
                    Fighter target = getFighterAt( action.targetId );

                    if ( target != null )
                    {
                        applyMove( sender, target.getAttackPoint() );
                    }
                    else
                    {
                        debugLog( "\u780d\u591a\u5200\u6280\u80fd\u627e\u4e0d\u5230\u76ee\u6807, \u76ee\u6807\u4f4d\u7f6e\u4e3a" + action.targetId );
                    }
                }

                if ( action.effectId != 0 )
                {
                    sender.loadAnimation( action.effectId, false );
                }

                break;
            }

            // Types 7 and 8 only play 4 then 1 here; the cell change they cause happens in
            // handleSenderAction once these finish.
            case 7:
            case 8:
            {
                sender.pushAction( ( byte ) 4 );
                sender.pushAction( ( byte ) 1 );
                break;
            }

            case 6:
            {
                sender.pushAction( ( byte ) 1 );
                break;
            }
        }

        // Added for every type, including ones the switch ignores, so updateBattle later finds
        // this action by senderId.
        addUnique( sender, senderEffects );

        if ( 3 == action.type )
        {
            processEffects( action );
        }

        // Guardians are moved now, before the sender reaches its target.
        if ( processGuards( action ) )
        {
            return true;
        }

        return action.hasFollowUp();
    }

    /**
     * Looks up a grid fighter by type id; returns null when absent.
     */
    private Fighter getFighter( int id )
    {
        return ( Fighter )fighters.get( id );
    }

    /**
     * Creates the manager lazily; after reset the next call builds a fresh grid.
     */
    public static BattleManager getInstance()
    {
        if( instance == null )
        {
            instance = new BattleManager();
        }

        return instance;
    }

    /**
     * Applies the effect Records of action to their targets; each holds the target id at 0, flag
     * bits at 1, effect type at 2, value at 3 and text at 4. An applied effect is removed. One
     * whose proceed stays false (a deferred type 5 or 8, or a type 22 hit split across hits) stays
     * for the next pass. Returns false, leaving the rest in place, when a type 8 effect is met
     * after another effect was already removed in this pass; otherwise true.
     */
    private boolean processEffects( Action action )
    {
        boolean removed = false;

        // i advances only when an effect is kept, since removing at i shifts the next effect into
        // place.
        for ( int i = 0; i < action.effects.size(); )
        {
            boolean proceed = true;

            Record effect = ( Record )action.effects.elementAt( i );

            Fighter target = getFighter( effect.getInt( 0 ));

            // Effects for missing targets are logged and discarded.
            if ( target == null )
            {
                debugLog( "BattleEffect: m_vecTargetEffect \uff1a\u627e\u4e0d\u5230\u76ee\u6807, id=" + effect.getInt( 0 ) );
                proceed = true;
            }
            else
            {
                // A type 8 effect is applied only in a pass that has not yet consumed an earlier
                // effect; otherwise the pass ends here.
                if( ( 8 == effect.getInt( 2 )) && ( removed ) )
                {
                    return false;
                }

                Animation eff = null;

                // For type 4 actions every target gets animation 80000, which type 31 then
                // updates.
                if ( 4 == action.type )
                {
                    eff = target.loadAnimation( 80000, false );
                }

                int type = effect.getInt( 2 );
                int value = effect.getInt( 3 );
                String text = effect.getString( 4 );

                // set when the effect itself already consumed the text
                boolean hasValue = false;

                boolean updateHP = true;

                switch( type )
                {
                	// Type 1 queues action 5 at the target's own position with delay 2000; value 1
                	// also sets move state 3, which updateBattle clears when the target's actions
                	// finish.
                	case 1:
                        target.applyQueued( 5, target.screenX, target.screenY, 2000 );
                        if( value == 1 )
                        {
                            target.loadAnimation( 2050000, false );
                            target.setMoveState( ( byte ) 3 );
                        }
                        else
                        {
                            target.pushAction( ( byte ) 1 );
                            target.loadAnimation( 2050001, false );
                        }
                        break;
                    // Type 2 with value 1 sets move state 4, which routes the target into
                    // movingFighters below; this type never joins targetEffects.
                    case 2:
                        if ( value == 1 )
                        {
                            target.setMoveState( ( byte ) 4 );
                        }
                        updateHP = false;
                        break;
                    // Type 5 is the guard effect moved in processGuards; on the last hit the
                    // guardian is returned to its stored screen position, before that the effect
                    // stays queued.
                    case 5:
                        if( action.count <= 1 )
                        {
                            finishFighter( target );
                            hasValue = true;
                        }
                        else
                        {
                            updateHP = false;
                            proceed = false;
                        }
                        break;
                    case 6:
                        target.setAnimation( ( byte ) 1 );
                        break;
                    // Type 7 shows its text directly through addSpeech, so it is not queued a
                    // second time below.
                    case 7:
                        target.applyDamage( value, false );
                        target.addSpeech( text );
                        hasValue = true;
                        break;
                    // Type 8 plays animation 3 and action 1 only on the last hit.
                    case 8:
                        if ( action.count <= 1 )
                        {
                            target.setAnimation( ( byte ) 3 );
                            target.pushAction( ( byte ) 1 );
                        }
                        else
                        {
                            updateHP = false;
                            proceed = false;
                        }
                        break;
                    // Type 22 applies value as an HP change; for a negative value bit 64
                    // suppresses animation 5. Bit 32 is passed to applyDamage, and bit 1 keeps a
                    // target that dies from getting death action 99.
                    case 22:
                        if ( value < 0 )
                        {
                            if ( ( effect.getInt( 1 ) & 64 ) == 0 )
                            {
                                target.setAnimation( ( byte ) 5 );
                            }

                            // spread the damage over the remaining hits
                            if ( action.count > 1 )
                            {
                                // With count hits left, the current hit takes value / (count + 1)
                                // and the rest is stored back: value -90 with count 2 applies -30
                                // and leaves -60, which the next pass, at count 1, applies whole.
                                int damage = value / ( action.count + 1 );
                                effect.values[ 3 ].setInt( value - damage );
                                proceed = false;
                                value = damage;
                            }

                            if ( 1 == action.type )
                            {
                                target.loadAnimation( 60000, false );
                            }
                        }

                        target.applyDamage( value, ( effect.getInt( 1 ) & 32 ) != 0 );

                        // Only the last hit decides between death action 99 and normal action 1.
                        if ( action.count <= 1 )
                        {
                            target.pushAction( ( target.isDead() ) && ( ( effect.getInt( 1 ) & 1 ) == 0 ) ? ( byte ) 99 : ( byte ) 1 );
                        }
                        break;
                    // Type 31 adds status flags and, for type 4 actions, moves the animation
                    // loaded above one tile on.
                    case 31:
                        target.addStatusFlags( value );
                        if ( eff != null )
                        {
                            eff.setItem( 0, eff.getTileAt( 0 ) + 1 );
                        }
                        break;
                    case 23:
                        target.addMpDamageItem( value );
                        break;
                    case 32:
                        target.setStateCode( value );
                        break;
                    // Type 56 clears status flags and, when field 1 is non-zero, removes the
                    // matching damage number; type 55 below is its counterpart.
                    case 56:
                    {
                        target.clearStatusFlags( value );
                        int buffId = effect.getInt( 1 );

                        if ( buffId != 0 )
                        {
                            target.removeDamageNumber( buffId );
                        }
                        break;
                    }

                    case 55:
                    {
                        target.addStatusFlags( value );
                        int buffId = effect.getInt( 1 );

                        if ( buffId != 0 )
                        {
                            target.addDamageNumber( buffId );
                        }
                        break;
                    }
                    // Type 57 with a positive value plays that animation id on the target instead
                    // of a hit reaction.
                    case 57:
                    {
                        if( value > 0 )
                        {
                            target.loadAnimation( value, false );
                            updateHP = false;
                        }
                        break;
                    }

                    case 58:
                    {
                        break;
                    }
                }

                // Bit 16 shakes the screen for 1000 on the last hit, restarting the timer when it
                // already exists.
                if ( ( effect.getInt( 1 ) & 16 ) != 0 )
                {
                    if( action.count <= 1 )
                    {
                        if ( shakeTimer == null )
                        {
                            shakeTimer = new Timeout( 1000 );
                        }
                        else
                        {
                            shakeTimer.start( 1000 );
                        }
                    }
                }

                if ( text.length() > 0 && !hasValue )
                {
                    target.queueSpeech( text );
                }

                // Bit 1 interrupts the target: its actions are cleared and it enters move state 1
                // in movingFighters, where updateBattle walks it to its back point and then home.
                // This is skipped while the effect is still deferred.
                if ( ( effect.getInt( 1 ) & 1 ) != 0 && proceed )
                {
                    target.clearActions();
                    target.setMoveState( ( byte ) 1 );
                    addUnique( target, movingFighters );

                    if ( action.hitEffectId != 0 )
                    {
                        if ( !action.hasFlag( ( byte ) 2 ) )
                        {
                            target.loadAnimation( action.hitEffectId, false );
                        }
                    }
                }
                else if ( 4 == target.getMoveState() )
                {
                    // A target in move state 4, such as after type 2 with value 1, moves without
                    // waiting in targetEffects.
                    addUnique( target, movingFighters );
                }
                else if ( updateHP )
                {
                    // Otherwise the target joins targetEffects unless bit 64 is set, and the
                    // action's hit effect plays unless the action has flag 2.
                    if ( ( effect.getInt( 1 ) & 64 ) == 0 )
                    {
                        addUnique( target, targetEffects );

                        if ( action.hitEffectId != 0 )
                        {
                            if ( !action.hasFlag( ( byte ) 2 ) )
                            {
                                target.loadAnimation( action.hitEffectId, false );
                            }
                        }
                    }
                }
            }

            if ( proceed )
            {
                action.effects.removeElementAt( i );
                removed = true;
            }
            else
            {
                i++;
            }
        }

        return true;
    }

    /**
     * Runs when a sender's opening action has finished: plays its strike or cell change, applies
     * the effects through processEffects, then decrements count or removes the finished action
     * from pendingEffects. Returns false when the sender must stay in senderEffects for another
     * pass, which happens for type 1 with a follow-up and for type 99 with count above 1.
     */
    private boolean handleSenderAction( Fighter sender, Action action )
    {
        boolean done = true;

        switch( action.type )
        {
            // Type 1 with no follow-up makes the sender strike (animation 3), sends it back and
            // puts it in targetEffects; a missing target is logged and counts as done.
            case 1:
            {
                Fighter target = getFighter( action.targetId );

                if ( target == null )
                {
                    debugLog( "ACTION_ATTACK::BattleEffect:go back AttackEffect:\u653b\u51fb\u65f6\u627e\u4e0d\u5230\u76ee\u6807, idTarget=" + action.targetId );
                }
                else
                {
                    sender.setAnimation( ( byte ) 3 );
                    done = !action.hasFollowUp();

                    if ( done )
                    {
                        finishFighter( sender );
                        addUnique( sender, targetEffects );
                    }
                }

                break;
            }

            case 99:
            {
                // count 0 means no strike on a fighter: the sender plays animation 1 and, with
                // flag 2, the hit effect is placed at the target cell.
                if ( action.count == 0 )
                {
                    sender.setAnimation( ( byte ) 1 );

                    if ( action.hasFlag( ( byte ) 2 ) )
                    {
                        BattleCell cell = getCell( action.targetId );

                        if ( action.hitEffectId != 0 )
                        {
                            int idx = action.hitEffectId;
                            short x = cell.x;
                            short y = cell.y;

                            // hitEffectId packs a base id and a stage: 12345 splits into 12300 and
                            // 45.
                            int skillId = idx / 100 * 100;
                            int stage = idx % 100;

                            Animation eff = null;

                            // Ids accepted by isSpecialId go to effects, drawn beneath fighters;
                            // the rest go to overlayEffects, drawn above them.
                            if ( Animation.isSpecialId( idx ))
                            {
                                if ( effects == null )
                                {
                                    effects = new EffectList();
                                }
                                eff = effects.addEffect( skillId, stage, false );
                            }
                            else
                            {
                                if ( overlayEffects == null )
                                {
                                    overlayEffects = new EffectList();
                                }
                                eff = overlayEffects.addEffect( skillId, stage, false );
                            }

                            if( eff != null )
                            {
                                eff.tileX = x;
                                eff.tileY = y;
                            }
                        }
                    }
                }
                else
                {
                    Fighter target = getFighterAt( action.targetId );

                    if ( target == null )
                    {
                        debugLog( "ACTION_SKILL::BattleEffect:go back AttackEffect:\u653b\u51fb\u65f6\u627e\u4e0d\u5230\u76ee\u6807, idTarget=" + action.targetId );
                    }
                    else if ( action.count == 1 )
                    {
                        // The last hit strikes with queued action 3 and sends the sender back; an
                        // earlier hit strikes without finishing, keeping the sender for another
                        // pass.
                        Point point = target.getAttackPoint();
                        sender.applyQueued( 3, point.x, point.y, 0 );
                        finishFighter( sender );
                        addUnique( sender, targetEffects );
                    }
                    else
                    {
                        Point point = target.getAttackPoint();
                        sender.applyQueued( 3, point.x, point.y, 0 );
                        done = false;

                        if ( action.hasFlag( ( byte ) 1 ) )
                        {
                            target.loadAnimation( 60000, false );
                        }
                    }
                }

                break;
            }

            // Type 7, flag 1 only: places fighter targetId in its cell and drops any occupant from
            // fighters and the pending lists; placeFighter then overwrites the cell itself.
            case 7:
            {
                if ( !action.hasFlag( ( byte ) 1 ) )
                {
                    break;
                }

                Fighter fighter = getFighter( action.targetId );

                if ( fighter == null )
                {
                    debugLog( "ACTION_CALL_OUT:\u6709\u4eba\u53ec\u5ba0,\u4f46\u627e\u4e0d\u5230\u8be5\u5ba0\u7269\u6218\u6597\u5bf9\u8c61, id=" + action.targetId );
                }
                else
                {
                    int side = fighter.getSide();
                    // The slot number from getSlotWidth(8) is 1-based, hence the -1 before
                    // slotOrder.
                    int hIdx = fighter.getSlotWidth( ( byte ) 8 ) - 1;
                    int index = slotOrder[ side ][ hIdx ];
                    int i = index / grid[ 0 ][ 0 ].length;
                    int j = index % grid[ 0 ][ 0 ].length;
                    BattleCell cell = grid[ side ][ i ][ j ];
                    Fighter obj = cell.getFighter();

                    if ( obj != null )
                    {
                        fighters.remove( obj.getTypeId() );
                        checkLeftovers( obj, "ACTION_CALL_BACK" );
                    }

                    placeFighter( fighter, null );

                    // When the player is the sender, the PetRegistry entry found for targetId
                    // becomes activePet, even when it is null and only logged.
                    if ( sender.getTypeId() == ( PlayerActor.getInstance().getTypeId() ))
                    {
                        Station station = PetRegistry.findPet( action.targetId );

                        if ( station == null )
                        {
                            debugLog( "ACTION_CALL_OUT:\u670d\u52a1\u5668\u4e0b\u53d1\u7684\u53ec\u5524\u7684\u5ba0\u7269\u5728\u6211\u81ea\u5df1\u7684\u5ba0\u7269\u80cc\u5305\u91cc\u627e\u4e0d\u5230, id=" + action.targetId );
                        }

                        PetRegistry.activePet = station;
                    }
                }

                break;
            }
            // Type 8, flag 1 only: empties the fighter's cell, drops it from fighters and the
            // pending lists, and clears activePet when the player sent it.
            case 8:
            {
                if ( !action.hasFlag( ( byte ) 1 ) )
                {
                    break;
                }

                int idx = action.targetId;
                Fighter fighter = getFighter( idx );

                if ( fighter == null )
                {
                    debugLog( "delFighter fail: id=" + idx + "CallBack" );
                }
                else
                {
                    int side = fighter.getSide();
                    int hIdx = fighter.getSlotWidth( ( byte ) 8 ) - 1;
                    int index = slotOrder[ side ][ hIdx ];
                    int i = index / grid[ 0 ][ 0 ].length;
                    int j = index % grid[ 0 ][ 0 ].length;
                    BattleCell cell = grid[ side ][ i ][ j ];
                    cell.setFighter( null );
                    fighters.remove( idx );
                    checkLeftovers( fighter, "CallBack" );
                }

                if ( sender.getTypeId() == ( PlayerActor.getInstance().getTypeId() ))
                {
                    PetRegistry.activePet = null;
                }

                break;
            }

            default:
            {
                done = true;
            }
        }

        // Effects are applied on every pass, so a multi-hit action delivers part of them each time
        // the sender finishes.
        boolean ok = processEffects( action );

        // While hits remain only count drops; the action leaves the queue once count is 1 or less,
        // processEffects did not stop early and no effects are left.
        if ( action.count > 1 )
        {
            action.count--;
        }
        else if ( ( ok ) && ( action.effects.size() == 0 ))
        {
            pendingEffects.removeElement( action );
        }

        return done;
    }

    /**
     * Turns a position id into its cell: the hundreds give the camp and the rest a 1-based slot.
     * The user's camp maps to grid side 0 and any other to side 1. With userSide 2, id 203 gives
     * slot 2, slotOrder[0][2] = 0, and cell [0][0][0].
     */
    private BattleCell getCell( int idx )
    {
        int side = idx / 100;
        int slot = idx % 100 - 1;
        int index = ( userSide == side ) ? 0 : 1;
        int order = slotOrder[ index ][ slot ];
        int i = order / grid[ 0 ][ 0 ].length;
        int j = order % grid[ 0 ][ 0 ].length;
        return grid[ index ][ i ][ j ];
    }

    /**
     * Drops the singleton; the next getInstance builds a new grid from the current coordinate
     * tables.
     */
    public static void reset()
    {
        instance = null;
    }

    /**
     * For each type-5 effect, moves the guardian with the id at field 0 to the guard point of the
     * fighter at field 3, passing the effect text, and files it in targetEffects. The effects stay
     * in the list for processEffects. Returns true when any type-5 effect is present, even when a
     * fighter is missing.
     */
    private boolean processGuards( Action action )
    {
        int count = action.effects.size();
        boolean consumed = false;

        for( int i = 0; i < count; i++ )
        {
            Record effect = ( Record )action.effects.elementAt( i );

            if ( 5 == effect.getInt( 2 ) )
            {
                int sourceId = effect.getInt( 0 );
                Fighter guardian = getFighter( sourceId );

                if ( guardian == null )
                {
                    debugLog( "\u627e\u4e0d\u5230\u4fdd\u62a4\u8005, id=" + sourceId );
                    consumed = true;
                }
                else
                {
                    int targetId = effect.getInt( 3 );
                    Fighter defender = getFighter( targetId );

                    if ( defender == null )
                    {
                        debugLog( "\u627e\u4e0d\u5230\u88ab\u4fdd\u62a4\u8005, id=" + targetId );
                        consumed = true;
                    }
                    else
                    {
                        Point point = defender.getGuardPoint();
                        guardian.enqueue( ( byte ) 6, point.x, point.y, 0, effect.getString( 4 ) );
                        addUnique( guardian, targetEffects );
                        consumed = true;
                    }
                }
            }
        }

        return consumed;
    }

    private Fighter getFighterAt( int idx )
    {
        BattleCell cell = getCell( idx );
        return ( Fighter )cell.getFighter();
    }

    /**
     * Tests whether a skill with range code rangeType, aimed at cell [slot][index][line], has
     * targets, and returns how many qualify; on a non-zero result, result holds the positions with
     * the aimed target first. Codes 11-14 work only on grid side 0 and 21-26 only on side 1, 98
     * works on either, and any other code returns 0. result changes only when the return is
     * non-zero.
     */
    public final int collectTargets( Vector result, int rangeType, boolean selectFriend, int sideIndex, int slot, int index, int line, int excluded )
    {
        int num;

        Fighter fighter;

        BattleCell cell = grid[ slot ][ index ][ line ];

        switch( rangeType )
        {
            // Code 11 takes the single aimed cell, skipping the fighter whose type id equals
            // excluded; selectFriend picks dead fighters instead of living ones.
            case 11:
            {
                if ( slot == 0 )
                {
                    fighter = ( Fighter )cell.getFighter();

                    if ( fighter != null )
                    {
                        if (( excluded != fighter.getTypeId() ) && ( fighter.isTargetable( sideIndex ) ) && ( ( !selectFriend && !fighter.isDead() ) || ( selectFriend && fighter.isDead() ) ) )
                        {
                            result.removeAllElements();
                            result.addElement( makePosition( slot, index, line ) );
                            return 1;
                        }
                    }
                }
            }
            break;

            // Codes 12-14 take windows of 2, 3 and 4 cells around the aimed column.
            case 12:
            {
                if ( slot == 0 )
                {
                    return countInWindow( result, selectFriend, sideIndex, 2, slot, index, line );
                }
            }
            break;

            case 13:
            {
                if ( slot == 0 )
                {
                    return countInWindow( result, selectFriend, sideIndex, 3, slot, index, line );
                }
            }
            break;

            case 14:
            {
                if( slot == 0 )
                {
                    return countInWindow( result, selectFriend, sideIndex, 4, slot, index, line );
                }
            }
            break;

            // Code 21 takes the single aimed cell if it holds a living, targetable fighter;
            // selectFriend and excluded are not consulted.
            case 21:
            {
                if ( 1 == slot )
                {
                    fighter = ( Fighter )cell.getFighter();

                    if ( fighter != null )
                    {
                        if ( ( !fighter.isDead() ) && ( fighter.isTargetable( sideIndex ) ) )
                        {
                            result.removeAllElements();
                            result.addElement( makePosition( slot, index, line ) );
                            return 1;
                        }
                    }
                }
            }
            break;

            // Code 22 takes the whole aimed row regardless of line: the first living target in the
            // row is listed first, then every other cell of the row.
            case 22:
            {
                if ( 1 == slot )
                {
                    int count = grid[ slot ][ index ].length;

                    for ( int i = 0; i < count; i++ )
                    {
                        fighter = ( Fighter )grid[ slot ][ index ][ i ].getFighter();

                        if ( fighter != null )
                        {
                            if ( ( !fighter.isDead() ) && ( fighter.isTargetable( sideIndex ) ) )
                            {
                                result.removeAllElements();
                                result.addElement( makePosition( slot, index, i ) );
                                num = 1;

                                for ( int k = 0; k < count; k++ )
                                {
                                    if ( k != i )
                                    {
                                        result.addElement( makePosition( slot, index, k ) );
                                        fighter = ( Fighter ) grid[ slot ][ index ][ k ].getFighter();

                                        if ( fighter != null )
                                        {
                                            if ( ( !fighter.isDead() ) && ( fighter.isTargetable( sideIndex ) ) )
                                            {
                                                num++;
                                            }
                                        }
                                    }
                                }

                                return num;
                            }
                        }
                    }
                }
            }
            break;

            // Code 23 takes the aimed column across both rows, ordered the same way.
            case 23:
            {
                if ( 1 == slot )
                {
                    int count = grid[ slot ].length;

                    for ( int i = 0; i < count; i++ )
                    {
                        fighter = ( Fighter )grid[ slot ][ i ][ line ].getFighter();

                        if ( fighter != null )
                        {
                            if ( ( !fighter.isDead() ) && ( fighter.isTargetable( sideIndex ) ) )
                            {
                                result.removeAllElements();
                                result.addElement( makePosition( slot, i, line ) );
                                num = 1;

                                for ( int k = 0; k < count; k++ )
                                {
                                    if ( k != i )
                                    {
                                        result.addElement( makePosition( slot, k, line ) );
                                        fighter = ( Fighter ) grid[ slot ][ k ][ line ].getFighter();

                                        if ( fighter != null )
                                        {
                                            if ( ( !fighter.isDead() ) && ( fighter.isTargetable( sideIndex ) ) )
                                            {
                                                num++;
                                            }
                                        }
                                    }
                                }

                                return num;
                            }
                        }
                    }
                }
            }
            break;

            // Codes 24-26 take windows of 2, 3 and 4 cells on side 1.
            case 24:
            {
                if ( 1 == slot )
                {
                    return countInWindow( result, selectFriend, sideIndex, 2, slot, index, line );
                }
            }
            break;

            case 25:
            {
                if ( 1 == slot )
                {
                    return countInWindow( result, selectFriend, sideIndex, 3, slot, index, line );
                }
            }
            break;

            case 26:
            {
                if( 1 == slot )
                {
                    return countInWindow( result, selectFriend, sideIndex, 4, slot, index, line );
                }
            }
            break;

            // Code 98 takes the aimed cell on either side if it holds a living, targetable
            // fighter.
            case 98:
            {
                if ( ( cell.getFighter() != null ) && ( !cell.getFighter().isDead() ) && ( cell.getFighter().isTargetable( sideIndex ) ) )
                {
                    result.removeAllElements();
                    result.addElement( makePosition( slot, index, line ) );
                    return 1;
                }
            }
            break;
        }

        return 0;
    }

    /**
     * Returns the fighter in the cell a makePosition Record names; indexes outside the grid throw
     * ArrayIndexOutOfBoundsException.
     */
    public final Fighter getFighterByPos( Record record )
    {
        return grid[ record.getInt( 0 ) ][ record.getInt( 1 ) ][ record.getInt( 2 ) ].getFighter();
    }

    /**
     * Stores the id as a short, so values outside the short range wrap.
     */
    public final void setActiveId( int idx )
    {
        m_idActiveFightObj = (short) idx;
    }

    /**
     * Lists all ten cells of one side: first row 1, column 3, computed from (1 + 2) >> 1 and (1 +
     * 5) >> 1, then the remaining nine row by row.
     */
    public final void listSideCells( Vector result, byte side )
    {
        int slot = ( 1 + grid[ side ].length ) >> 1;
        int index = ( 1 + grid[ side ][ 0 ].length ) >> 1;
        result.addElement( makePosition( side, slot, index ) );

        for ( int i = 0; i < grid[ side ].length; i++ )
        {
            for ( int j = 0; j < grid[ side ][ i ].length; j++ )
            {
                if ( ( i != slot ) || ( j != index ) )
                {
                    result.addElement( makePosition( side, i, j ) );
                }
            }
        }
    }

    /**
     * Draw order sets layering: effects beneath, then reserve fighters, then grid cells from the
     * last side, row and column back to the first, then overlayEffects on top. A grid fighter
     * whose drawFighter returns true leaves fighters, the pending lists and its cell in the same
     * frame.
     */
    public final void draw( Graphics g )
    {
        drawEffects( g, effects );

        if ( reserveRoster != null )
        {
            // As used here, open() returns the entry count that nextKey() then walks; fighters
            // beyond the three effectPositions are not drawn.
            int n = reserveRoster.open();
            int limit = effectPositions[ 0 ].length;

            for ( int i = 0; i < n && i < limit; i++ )
            {
                Fighter fighter = ( Fighter ) reserveRoster.nextKey();
                fighter.setPosition( effectPositions[ 0 ][ i ], effectPositions[ 1 ][ i ] );
                fighter.drawFighter( g, shakeX, shakeY );
            }
        }

        for ( int i = grid.length - 1; i >= 0; i-- )
        {
            for ( int j = grid[ i ].length - 1; j >= 0; j-- )
            {
                for ( int k = grid[ i ][ j ].length - 1; k >= 0; k-- )
                {
                    BattleCell cell = grid[ i ][ j ][ k ];
                    Fighter fighter = ( Fighter )cell.getFighter();

                    if ( fighter != null )
                    {
                    	if ( fighter.drawFighter( g, shakeX, shakeY ) )
                    	{
                    		checkLeftovers( fighter, "draw" );
                            fighters.remove( fighter.getTypeId() );
                            cell.setFighter( null );
                    	}
                    }
                }
            }
        }

        drawEffects( g, overlayEffects );
    }

    /**
     * Queues an action for updateBattle and creates the queue on first use, which ends the null
     * state hasNoEffects reports.
     */
    public final void addEffect( Action action )
    {
        if ( pendingEffects == null )
        {
            pendingEffects = new Vector( 2 );
        }

        pendingEffects.addElement( action );
    }

    /**
     * Puts the fighter in the cell that its side and 1-based slot pick through slotOrder, moves it
     * to the cell's coordinates, and sets state 6 on grid side 0 or state 5 on side 1. A dead
     * fighter gets animation 99, a living one 1. When out is given it receives the same three
     * bytes makePosition writes. Slot 1 on side 1 gives slotOrder[1][0] = 6, that is row 1, column
     * 1.
     */
    public final void placeFighter( Fighter fighter, Record out )
    {
        int sideIndex = fighter.getSide();
        int slot = fighter.getSlotWidth( ( byte ) 8 ) - 1;
        int index = slotOrder[ sideIndex ][ slot ];
        int side = index / grid[ 0 ][ 0 ].length;
        int line = index % grid[ 0 ][ 0 ].length;
        BattleCell cell = grid[ sideIndex ][ side ][ line ];
        fighter.screenX = cell.x;
        fighter.screenY = cell.y;
        fighter.setPosition( cell.x, cell.y );
        cell.setFighter( fighter );

        switch( sideIndex )
        {
        	case 0:
        		fighter.setState( 6 );
        		break;
        	case 1:
        		fighter.setState( 5 );
        		// Once pendingSwitch is set, refreshIcons is no longer called for later side-1
        		// fighters because of the short-circuit.
        		if ( !pendingSwitch && 4 != fighter.refreshIcons() )
        		{
        			pendingSwitch = true;
        		}
        		break;
        }

        fighter.setAnimation( ( fighter.isDead() ) ? ( byte ) 99 : ( byte ) 1 );

        if ( out != null )
        {
            Value[] values = out.values;
            values[ 0 ] = new ByteValue( ( byte ) sideIndex );
            values[ 1 ] = new ByteValue( ( byte ) side );
            values[ 2 ] = new ByteValue( ( byte ) line );
        }
    }

    /**
     * Reports whether any cell yields a target, scanning sides, rows and columns in order and
     * stopping at the first hit, whose positions stay in result. skillId is passed as the range
     * code, rangeType as collectTargets' side index and sourceId as the excluded type id, with
     * living targets sought.
     */
    public final boolean hasTarget( Vector result, int skillId, int rangeType, int sourceId )
    {
        for ( int i = 0; i < grid.length; i++ )
        {
            for ( int j = 0; j < grid[ i ].length; j++ )
            {
                for ( int k = 0; k < grid[ i ][ j ].length; k++ )
                {
                    if ( collectTargets( result, skillId, false, rangeType, i, j, k, sourceId ) > 0 )
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Looks for a cell whose target group reaches Skill.getMaxTargets(skillId), using skillId as
     * the range code and rangeType as the side index, with excluded id 0. Otherwise result keeps
     * the largest group seen, the earliest on ties, and false is returned: with a maximum of 3 and
     * groups of 1 then 2, result ends with the 2-cell group. When nothing is found result is
     * untouched.
     */
    public final boolean findBestTarget( Vector result, int skillId, boolean selectFriend, int rangeType )
    {
        int c = 0;
        Vector buf = new Vector( 1 );
        int n = Skill.getMaxTargets( skillId );

        for ( int i = 0; i < grid.length; i++ )
        {
            for ( int j = 0; j < grid[ i ].length; j++ )
            {
                for ( int k = 0; k < grid[ i ][ j ].length; k++ )
                {
                    int num = collectTargets( buf, skillId, selectFriend, rangeType, i, j, k, 0 );

                    if ( num > 0 )
                    {
                        if ( num >= n )
                        {
                            // A full group ends the search at once.
                            result.removeAllElements();
                            for ( int m = 0; m < buf.size(); m++ )
                            {
                                result.addElement( buf.elementAt( m ) );
                            }
                            return true;
                        }

                        // keep the best partial match in result
                        if ( num > c )
                        {
                            c = num;
                            result.removeAllElements();
                            for ( int m = 0; m < buf.size(); m++ )
                            {
                                result.addElement( buf.elementAt( m ) );
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Moves target selection from pos in response to a key code, using skillId as the range code
     * and rangeType as the side index for collectTargets. Range codes 0-3 never move. keyCodes[2]
     * and [3] step one column left or right with wrap-around and scan that row; keyCodes[4] and
     * [5] step the row. Other key codes return false.
     */
    public final boolean findTargetInDirection( Vector result, int skillId, boolean selectFriend, int rangeType, int excludedId, Record pos, int direction )
    {
        boolean found = false;

        switch( skillId )
        {
            case 0:
            case 1:
            case 2:
            case 3:
            {
                found = false;
            }
            break;

            default:
            {
                if ((GameConstants.keyCodes[2] == direction) || (GameConstants.keyCodes[3] == direction))
                {
                    boolean searchLeft = (GameConstants.keyCodes[2] == direction) ? true : false;

                    int col = pos.getInt( 2 );

                    col = (searchLeft ? col - 1 : col + 1);
                    int side = pos.getInt( 0 );
                    int index = pos.getInt( 1 );
                    int row = grid[ side ][ index ].length;

                    col = ( col + row ) % row;

                    Record newPos = makePosition(side, index, col);

                    found = scanForTarget(result, skillId, selectFriend, rangeType, excludedId, newPos, searchLeft);
                }
                else if ((GameConstants.keyCodes[4] == direction) || (GameConstants.keyCodes[5] == direction))
                {
                    // keyCodes[4] steps the row index up and [5] down; up to 4 steps (sides times
                    // rows) are tried, each scanning its whole row from the same column.
                    boolean searchLeft = (GameConstants.keyCodes[4] == direction) ? true : false;

                    int n = grid.length * grid[ 0 ].length;

                    Record newPos = pos;

                    for ( int i = 0; i < n; i++)
                    {
                        int side = newPos.getInt( 0 );
                        int index = newPos.getInt( 1 );
                        int row = newPos.getInt( 2 );

                        index = ( searchLeft ? index + 1 : index - 1 );
                        int col = grid[side].length;
                        // Leaving the row range wraps the row, and for code 98 also switches grid
                        // side, so the search can reach the other camp: from (0, 1, 2) with
                        // keyCodes[4], row 2 wraps to 0 and code 98 moves to side 1.
                        if ( ( index < 0 ) || ( index >= col ) )
                        {
                            index = ( index + col ) % col;

                            if ( 98 == skillId )
                            {
                                side = ( searchLeft ? side + 1 : side - 1 );
                                side = ( side + grid.length ) % grid.length;
                            }
                        }

                        newPos = makePosition(side, index, row);

                        if (scanForTarget(result, skillId, selectFriend, rangeType, excludedId, newPos, searchLeft))
                        {
                            found = true;
                            return found;
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * Inverse of getCell: grid side 0 maps to userSide's camp and side 1 to the other, and the
     * cell's flattened index is looked up in slotOrder to get the 1-based slot. With userSide 2,
     * position (0, 0, 0) has index 0, found at slotOrder[0][2], and gives 203. An index missing
     * from slotOrder yields slot 1.
     */
    public final int positionToId( Record pos )
    {
        int side = pos.getInt( 0 );
        byte target;

        if ( side == 0 )
        {
            target = userSide;
        }
        else
        {
            // Any userSide other than 2, including spectator 3, makes the opposite camp 2.
            target = ( 2 == userSide ) ? ( byte ) 1 : ( byte ) 2;
        }

        int i = pos.getInt( 1 );
        int j = pos.getInt( 2 );
        // k is the flattened index row * 5 + column, the form slotOrder stores.
        int k = i * grid[ side ][ i ].length + j;

        int idx = 0;

        while ( idx < slotOrder[ side ].length )
        {
            if ( slotOrder[ side ][ idx ] == k )
            {
                break;
            }

            idx++;
        }

        if ( idx >= slotOrder[ side ].length )
        {
            idx = 0;
        }

        return ( target * 100 ) + ( idx + 1 );
    }

    /**
     * userSide 3 marks a spectator, for whom updateBattle sends no end-of-batch packet.
     */
    public final boolean isSpectator()
    {
        return ( 3 == userSide );
    }

    /**
     * True while no batch is queued or after updateBattle has finished one.
     */
    public final boolean hasNoEffects()
    {
        return pendingEffects == null;
    }

    /**
     * Makes sure a batch exists even when no action was added, so updateBattle will still finish
     * it and notify the server; this empty case is logged.
     */
    public final void startEffects()
    {
        if ( pendingEffects == null )
        {
            pendingEffects = new Vector();
            debugLog( "\u5f00\u59cb\u8868\u73b0\u7684\u65f6\u5019\u4e00\u4e2a\u6548\u679c\u90fd\u6ca1" );
        }
    }

    public final int getActiveId()
    {
        return m_idActiveFightObj;
    }


    /**
     * Advances the battle by one step and returns null while waiting or idle, an empty string once
     * the queued batch is finished and reported, or the message of the action it has just started.
     * Moving fighters, senders and targets are stepped first, and a new action is taken from
     * pendingEffects only when senderEffects and targetEffects are both empty, so each action's
     * reactions complete before the next begins.
     */
    public final String updateBattle()
    {
        // Backwards loop so removals keep indexes valid. A fighter leaves the list when its
        // current move finishes unless its state is 1; states run 1 to 2 (walk to the back point)
        // to 0 (walk home), or 4 to 0 (action 99 when dead, else action 6 toward the back point).
        for( int i = movingFighters.size() - 1; i >= 0; i-- )
        {
            Fighter fighter = ( Fighter )movingFighters.elementAt( i );

            if( fighter.isActionDone() )
            {
                byte newState = fighter.getMoveState();

                if( 1 != newState )
                {
                    movingFighters.removeElementAt( i );
                }

                if ( newState > 0 )
                {
                    switch( newState )
                    {
                        case 2:
                        {
                            Point point = fighter.getHomePoint();
                            fighter.applyQueued( 1, point.x, point.y, 300 );
                            fighter.setMoveState( ( byte ) 0 );
                            break;
                        }
                        case 4:
                        {
                            if ( fighter.isDead() )
                            {
                                fighter.applyQueued( 99, fighter.screenX, fighter.screenY, 600 );
                            }
                            else
                            {
                                Point point = fighter.getBackPoint();
                                fighter.applyQueued( 6, point.x, point.y, 600 );
                            }

                            fighter.setMoveState( ( byte ) 0 );
                            break;
                        }
                        case 1:
                        {
                            Point point = fighter.getBackPoint();
                            fighter.applyQueued( 1, point.x, point.y, 500 );
                            fighter.setMoveState( ( byte ) 2 );
                            break;
                        }
                    }
                }
            }
        }

        boolean done;

        // Each finished sender is paired with the first queued action carrying its senderId; a
        // sender with no such action is logged and dropped.
        for ( int i = senderEffects.size() - 1; i >= 0; i-- )
        {
            Fighter sender = ( Fighter )senderEffects.elementAt( i );

            if( sender.isActionDone() )
            {
                int senderId = sender.getTypeId();
                done = false;

                Action action = null;

                // Senders are only added by applyAction while a batch is queued, and the queue is
                // set to null only when senderEffects is empty, so pendingEffects is not null
                // here.
                for ( int j = 0; j < pendingEffects.size(); j++ )
                {
                    action = ( Action ) pendingEffects.elementAt( j );

                    if ( senderId == action.senderId )
                    {
                        done = true;
                        break;
                    }
                }

                if ( done )
                {
                    done = handleSenderAction( sender, action );
                }
                else
                {
                    debugLog( "\u5904\u7406\u5b8cSender\u7684\u8d77\u624b\u52a8\u4f5c\u540e\u627e\u4e0d\u5230\u540e\u7eed\u7684\u5904\u7406\u4e86, sendid=" + sender.getTypeId() );
                    done = true;
                }

                if ( done )
                {
                    senderEffects.removeElementAt( i );
                }

            }
        }


        // Targets leave once their actions finish; move state 3 from a type 1 effect is cleared
        // here.
        for ( int i = targetEffects.size() - 1; i >= 0; i-- )
        {
            Fighter target = ( Fighter )targetEffects.elementAt( i );

            if ( target.isActionDone() )
            {
                targetEffects.removeElementAt( i );

                if ( 3 == target.getMoveState() )
                {
                    target.setMoveState( ( byte ) 0 );
                }
            }
        }

        // While the timer runs, each step picks new offsets from nextRandom(7) - 3 and moves the
        // tile map origin; on expiry both return to 0 and the timer stops.
        if ( shakeTimer != null )
        {
            if ( shakeTimer.isRunning() )
            {
                if ( shakeTimer.isExpired() )
                {
                    shakeX = shakeY = 0;
                    TileMap.getInstance().setOrigin( shakeX, shakeY );
                    shakeTimer.stop();
                }
                else
                {
                    shakeX = ( byte )( CommonUtil.nextRandom( 7 ) - 3 );
                    shakeY = ( byte )( CommonUtil.nextRandom( 7 ) - 3 );
                    TileMap.getInstance().setOrigin( shakeX, shakeY );
                }
            }
        }

        // Nothing new starts until every sender and target has finished.
        if ( (senderEffects.size() <= 0) && ( targetEffects.size() <= 0))
        {
            if ( pendingEffects == null )
            {
                return null;
            }
            else if ( pendingEffects.size() == 0 )
            {
                // Reports the finished batch with packet 1040, byte 2 and the active fight object
                // id, then clears the queue so the next call returns null.
                if ( !isSpectator() )
                {
                    PacketHelper.sendPacket( 1040, ( byte ) 2, getInstance().m_idActiveFightObj );
                }

                pendingEffects = null;
                return "";
            }
            else
            {
                // A new action resets the stagger, so its first attacker moves without delay.
                effectDelay = 0;
                Action action  = ( Action )pendingEffects.firstElement();

                // Sender id 0 means no acting fighter: the action goes straight to
                // handleSenderAction with a null sender, and the call returns null, not the
                // message.
                if ( action.senderId == 0 )
                {
                    done = handleSenderAction( null, action );
                }
                else
                {
                    Fighter sender = getFighter( action.senderId );

                    // A missing sender, or one pending removal, drops the action, but its message
                    // is still returned.
                    if ( sender == null )
                    {
                        debugLog( "BattleEffect: getSender fail, m_idSender=" + action.senderId );
                        pendingEffects.removeElementAt( 0 );
                    }
                    else if ( sender.isPendingRemoval() )
                    {
                    	debugLog( "\u5df2\u7ecf\u9700\u8981\u5220\u9664\u7684\u5bf9\u8c61\u8fd8\u6709\u6536\u5230\u505a\u4e3asender, m_idSender=" + action.senderId );
                        pendingEffects.removeElementAt( 0 );
                    }
                    else
                    {
                        done = applyAction( sender, action );
                        // consecutive attacks from the same side start together
                        if ( !done && 1 == action.type )
                        {
                            int sideIndex = sender.getSide();

                            // Following type 1 actions from the same side start in the same step,
                            // each moving with a further 300 delay. Batching stops at any other
                            // type, a missing sender or the other side, and after an action whose
                            // applyAction returns true, which is still started.
                            for ( int j = 1; j < pendingEffects.size(); j++ )
                            {
                                Action nextAction = ( Action )pendingEffects.elementAt( j );

                                if ( 1 != nextAction.type )
                                {
                                    break;
                                }

                                Fighter nextSender = getFighter( nextAction.senderId );

                                if ( nextSender == null )
                                {
                                    debugLog( "Const.ACTION_ATTACK getFighter \u5931\u8d25, m_idSender=" + nextAction.senderId );
                                    break;
                                }

                                if ( nextSender.getSide() != sideIndex )
                                {
                                    break;
                                }

                                if ( applyAction( nextSender, nextAction) )
                                {
                                    break;
                                }
                            }
                        }
                    }

                    return action.message;
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Returns the first fighter in cursor order with flag 2 set, or null.
     */
    public final Fighter findReadyFighter()
    {
        int count = fighters.open();
        for( int i = 0; i < count; i++ )
        {
            Fighter obj = ( Fighter )fighters.nextKey();
            if( obj.hasFlag( 2 ) )
            {
                return obj;
            }
        }

        return null;
    }

    /**
     * Sets userSide from the player's fighter, looked up on the grid first and then in
     * reserveRoster, with getSlotWidth(5) supplying the camp. userSide keeps its value when the
     * player is not found, and that is logged only when reserveRoster exists.
     */
    public final void initUserSide()
    {
        Fighter fighter = getFighter( PlayerActor.getInstance().getTypeId() );
        if( fighter != null )
        {
            userSide = ( byte )fighter.getSlotWidth( ( byte ) 5 );
        }
        else if ( reserveRoster != null )
        {
            fighter = ( Fighter )reserveRoster.get( PlayerActor.getInstance().getTypeId() );

            if ( fighter != null )
            {
                userSide = ( byte ) fighter.getSlotWidth( ( byte ) 5 );
            }
            else
            {
                debugLog( "\u521d\u59cb\u5316\u627e\u4e0d\u5230User\u7684Fighter\u5bf9\u8c61" );
            }
        }
    }
}
