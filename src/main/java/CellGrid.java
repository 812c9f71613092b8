/*
 * Holds a grid as two parallel int arrays, all in shared static fields. Each evolve step reads
 * cells, computes every position's next value from that cell and its four direct neighbours, and
 * writes the result into shownCells; sprinkle then sets random link bits in that result. Each int
 * packs two 16-bit halves: phase in bits 0-1, a link flag in bit 3, a counter in bits 4-9 and a
 * value in bits 10-15, with an upper half of the same shape that also has a direction in bits
 * 16-17 and a mark in bit 19. render paints cells through a 512-entry palette, either every cell
 * or only those that differ from shownCells. loopX and loopY are shared fields that evolve and
 * render set before each per-cell helper reads them.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

public class CellGrid
{
    /**
     * Both arrays are indexed [x][y]. shownCells receives each evolve result and is also the
     * baseline that the changed-only draw routines compare cells against.
     */
    public static int cells[][], shownCells[][], scratch[][];
    public static int state = 0;
    public static int density = 2;
    public static int rnd = 0;

    /**
     * Set to 1 to mark the next cell that computeCell computes with bit 19; computeCell resets it
     * after use.
     */
    public static int pendingFlag = 0;
    /**
     * Set during the dead-cell rule and used by the same computeCell call, which turns it into the
     * link bit and resets it.
     */
    public static int forceFlag = 0;
    public static int step = 1;
    public static int tick;
    /**
     * When true, the next render repaints every cell instead of only the changed ones.
     */
    public static boolean dirty = true;
    public static Graphics g;

    public static Random random = new Random();

    /**
     * Drawing measurements that setCellSize derives together; maxX and maxY are the last valid
     * indices.
     */
    public static int width, height, cellSize = 4, drawSize, span, maxSpan, halfLess, half, quarter, quarterLess, scale, midLimit, midLimitLess, maxX, maxY;
    public static int loopX, loopY, left, right, up, down, cell, newCell;
    public static int temp, phase, oldValue, lastColor, colorIndex;

    /**
     * resize divides this by the column count to choose the cell size, so the grid fits in this
     * many pixels across.
     */
    public static int maxPixels = 512;

    public static Color []palette;

    public static int[] offsetTable;

    /**
     * 0 selects the detailed draw routines and 1 the simple ones; any other value draws no cells.
     */
    public static int renderMode = 0;

    public static void setup(int wset, int hset)
    {
        state = -1;
        resize(wset, hset);
        palette = new Color[512];
        palette[0] = new Color(64,64,64);
        // Index bits 0-2, 3-5 and 6-8 give red, green and blue in steps of 32. For example, 151
        // maps to (224, 64, 64) and 7 to (224, 0, 0); index 0 is replaced by dark grey.
        for(int i = 1; i < 512; i++)
        {
            palette[i] = new Color((i&7)*32, ((i&56)>>3)*32, ((i&448)>>6)*32);
        }

        offsetTable = new int[16];
        offsetTable[1] = 16;
        offsetTable[2] = 32;
        offsetTable[3] = 48;
        offsetTable[4] = 64;
        offsetTable[5] = 80;
        offsetTable[6] = 96;
        offsetTable[7] = 64;
        offsetTable[8] = 80;
        offsetTable[9] = 96;
        offsetTable[10] = 64;
        offsetTable[11] = 80;
        offsetTable[12] = 96;
    }

    public static void resize(int wset, int hset)
    {
        width = wset;
        height = hset;
        maxX = wset - 1;
		maxY = hset - 1;
		// Integer division: 512 pixels over 128 columns gives a cell size of 4, and more than 512
		// columns gives 0, which setCellSize raises to 1.
		setCellSize(maxPixels / width);
        // The arrays are reallocated, so earlier contents are lost, and clearCells flags a full
        // repaint.
        cells = new int[width][height];
        shownCells = new int[width][height];
        int x, y;
        for (x = 0; x < width; x++)
        for (y = 0; y < height; y++)
        {
            cells[x][y] = 0;
            shownCells[x][y] = 0;
        }
        clearCells();
    }
    
    
	/**
	 * Derives every drawing measurement from one size. With 4, half is 2, quarter 1, span 3 and
	 * drawSize 3, which leaves a one-pixel gap between cells; below 3 there is no gap and drawSize
	 * equals the size.
	 */
	public static void setCellSize(int size) 
	{
        cellSize = size;
        half = cellSize >> 1;
        quarter = cellSize >> 2;
        span = half + quarter;
        drawSize = cellSize - 1;
        halfLess = half-1;
        quarterLess = quarter-1;
        maxSpan = span - 1;
        scale = cellSize;
        drawSize = scale-1;
        midLimit = half;
        midLimitLess = halfLess;


        if (cellSize<3) drawSize=cellSize;

        // For sizes below 6, halfLess and midLimitLess equal half instead of half minus one; size
        // 4, for example, gives 2.
        if (half < 3) halfLess++;

        if (midLimit<3)
        { 
            midLimitLess++;
        }

        // These floors run after the other values are derived. half must be at least 1 because
        // CrystalCanvas divides mouse positions by it.
        if (half < 1) half=1;


        if (cellSize < 1) cellSize=1;
    }

    
    /**
     * Zeroes cells only, not shownCells, and flags a full repaint.
     */
    public static void clearCells() 
    {
        loopX = width;
        while (loopX-- > 0) 
        {
            loopY = height;
            while (loopY-- > 0) 
                cells[loopX][loopY] = 0;
        }
        dirty = true;
    }

    // Advance by a 'tick'
    public static final void evolve() 
    {
		// A grid one cell wide or one cell tall is copied unchanged instead of evolved.
		if ((width == 1) || (height == 1)) 
        {
            copyToShown();
		} 
        else
        {
            // evolve edges by a slower method
            for (loopX = 0, loopY = height; loopY-- > 0;) evolveCell();
            for (loopX = maxX, loopY = height; loopY-- > 0;) evolveCell();
            // The top and bottom rows cover only x from maxX-1 down to 1, because the two column
            // passes already handled the corners.
            for (loopY = 0, loopX = maxX; loopX-- > 1;) evolveCell();
            for (loopY = maxY, loopX = maxX; loopX-- > 1;) evolveCell();

            // Every interior cell has all four neighbours inside the array, so this loop reads
            // them directly without cellAt's bounds checks.
            for (loopY = maxY; loopY-- > 1;) 
            {
                for (loopX = maxX; loopX-- > 1;) 
                {
                    left = cells[loopX - 1][loopY];
                    right = cells[loopX + 1][loopY];
                    up = cells[loopX][loopY - 1];
                    down = cells[loopX][loopY + 1];

                    // A cell whose four neighbours are all zero becomes zero whatever its own
                    // value, and computeCell is skipped.
                    if (0==(left | right | down | up)) 
                    {
                        if (shownCells[loopX][loopY] != 0) shownCells[loopX][loopY] = 0;
                        continue;
                    }
                    cell = cells[loopX][loopY];
                    computeCell();
                }
            }
        }
        // Sprinkling runs on the freshly written shownCells on both paths.
        sprinkle();
    }

    /**
     * Same per-cell step as the interior loop, but neighbours are read through cellAt, so
     * positions outside the grid count as zero.
     */
    public static final void evolveCell() 
    {
        left = cellAt(loopX - 1, loopY);
        right = cellAt(loopX + 1, loopY);
        up = cellAt(loopX, loopY - 1);
        down = cellAt(loopX, loopY + 1);

        if (0==(left | right | down | up)) 
        {
            if (shownCells[loopX][loopY] != 0) 
                shownCells[loopX][loopY] = 0;
        } 
        else 
        {
            cell = cells[loopX][loopY];
            computeCell();
        }
    }

    /**
     * Computes newCell from cell and the left, right, up and down fields the caller loaded, then
     * stores it in shownCells at loopX, loopY.
     */
    public static final void computeCell() 
    {
        // The value 0x7f is carried forward unchanged and skips every rule below, including the
        // flag handling.
        if(cell == 0x7f)				// Corrupted cell
        {
            newCell = 0x7f;
        } 
        else
        {
            // Initialise new cell
            newCell = 0;
            // When bits 4-9 are nonzero, the else branch subtracts 16, which counts them down by
            // one (0x0430 becomes 0x0420). Once they reach zero, the maturing branch runs.
            if ((cell & 0xfc00) != 0)
            { // Seed phase or maturing
                if ((cell & 0x3f0) == 0) 
                { // Maturing
                    // Transfer age data from upper to age
                    phase = (cell + 1) & 3;
                    // Example: cell 0x0401 gives phase 2 and temp 0x0412, with bits 10-15 copied
                    // down into bits 4-9; newCell 0x04120412 then holds the same 16 bits in both
                    // halves.
                    temp = (cell & 0xfffc) | phase | ((cell & 0xfc00) >>> 6);

                    newCell = temp | (temp << 16);
                } 
                else 
                    newCell = (cell & 0xffff) - 16;		// Age
            }

            // Propagation phase
            if (((cell & 0xfc000000) != 0) && ((cell & 0x3f00000) == 0) && ((cell & 0xffff) == 0))		 // Dead cell
            { 
                // Both branches move the upper half down into the lower half and copy bits 26-31
                // into the counter bits. In this branch the phase is also added to the counter, so
                // cell 0x04010000 becomes 0x0411 and then 0x0421. The link is forced when fewer
                // than two neighbours have bits 26-31 set, or when any of them has a direction
                // that differs from this cell's.
                if (0==((up | down | right | left) & 0xffff) )									// If none alive then propagate from old
                {
                    newCell = (cell | ((cell & 0xfc000000) >>> 6)) >>> 16;

                    newCell += ((newCell & 3) << 4);

                    temp = 0;
                    if ((up & 0xfc000000) != 0)
                    {
                        temp++;
                        if (0!=((up ^ cell) & 0x30000)) 
                            forceFlag = 1;
                    }
                    if ((down & 0xfc000000) != 0)  
                    {
                        temp++;
                        if (0!=((down ^ cell) & 0x30000)) 
                            forceFlag = 1;
                    }
                    if ((right & 0xfc000000) != 0) 
                    {
                        temp++;
                        if (0!=((right ^ cell) & 0x30000)) 
                            forceFlag = 1;
                    }
                    if ((left & 0xfc000000) != 0)	
                    {
                        temp++;
                        if (0!=((left ^ cell) & 0x30000)) 
                            forceFlag = 1;
                    }
                    if (temp < 2)
                        forceFlag = 1;
                } 
                else 
                {
                    // When a neighbour has a nonzero lower half, the counter is not adjusted and
                    // the link flag is always forced.
                    newCell = (cell | ((cell & 0xfc000000) >>> 6)) >>> 16;
                    forceFlag = 1;
                }
            }

            // Propagate link direction
            if (((cell & 0xfc000000) == 0) || ((cell & 0x3f00000) != 0)) 
            {
                // A neighbour passes on its upper half only if its bits 26-31 and 20-25 are set
                // and its direction matches what this side requires: up needs 2, down 0, right 3
                // and left 1. The copy has bits 20-25 lowered by one, so up 0x04320000 gives
                // 0x04220000.
                if (((up & 0xfc000000) != 0) && ((up & 0x30000) == (0x2 << 16)) && ((up & 0x3f00000) != 0))  // check to see neighbors can grow and propagate
                { 
                    // If this cell's bits 10-15 are set, the neighbour's direction must also equal
                    // this cell's phase bits.
                    if ((cell & 0xfc00) != 0) 
                    {
                        if (0==(((up >>> 16) ^ cell) & 3)) 
                            newCell = (newCell&0x0000ffff) | ((up & 0xffff0000) - (1 << 20));
                    } 
                    else 
                        newCell = (newCell&0x0000ffff) | ((up & 0xffff0000) - (1 << 20));
                }
                if (((down & 0xfc000000) != 0) && ((down & 0x30000) == (0x0 << 16)) && ((down & 0x3f00000) != 0)) 
                {
                    if ((cell & 0xfc00) != 0) 
                    {
                        if (0 == (((down >>> 16) ^ cell) & 3)) 
                            newCell = (newCell&0xffff) | ((down & 0xffff0000) - (1 << 20));
                    } 
                    else 
                        newCell = (newCell&0xffff) | ((down & 0xffff0000) - (1 << 20));
                }
                if (((right & 0xfc000000) != 0) && ((right & 0x30000) == (0x3 << 16)) && ((right & 0x3f00000) != 0)) 
                {
                    if ((cell & 0xfc00) != 0) 
                    {
                        if (0 == (((right>>>16) ^ cell) & 3)) 
                            newCell = (newCell&0xffff) | ((right & 0xffff0000) - (1 << 20));
                    } 
                    else 
                        newCell = (newCell&0xffff) | ((right & 0xffff0000) - (1 << 20));
                }
                // The checks run up, down, right, then left, and each match overwrites the upper
                // half, so the last matching neighbour wins.
                if (((left & 0xfc000000) != 0) && ((left & 0x30000) == (0x1 << 16)) && ((left & 0x3f00000) != 0)) 
                {
                    if ((cell & 0xfc00) != 0) 
                    {
                        if (0 == (((left >>> 16) ^ cell) & 3)) 
                            newCell = (newCell&0xffff) | ((left & 0xffff0000) - (1 << 20));
                    } 
                    else  
                        newCell = (newCell&0xffff) | ((left & 0xffff0000) - (1 << 20));
                }
            }		


            // kill any duplicate links
            if ((newCell & 0x8) != 0) newCell &= 0xffff0000;

            // A link bit already in newCell has just cleared its whole lower half. The bit returns
            // only when a neighbour carries one and this cell has bits 10-15 set, or through
            // forceFlag.
            if (0 != (((up | down | right | left) & 0x8)) && ((cell & 0xfc00) != 0))	     // If link generated and cell grows then notify
                newCell |= 0x8;

            // Clean up
            if (forceFlag == 1) 
            { 
                // Resetting here keeps one dead cell's forced link from carrying into the next
                // computed cell.
                newCell |= 0x8; forceFlag = 0; 
            }				// If force flag set then set link
            if (pendingFlag == 1) 
            {
                // Bit 19 is the mark that drawChanged paints with palette index 7.
                newCell |= 0x80000; 
                pendingFlag = 0;
            }				// If pending flag set then mark the cell
        }

        shownCells[loopX][loopY] = newCell;
    }


    /**
     * Handles the thin shapes: a single cell, a single row or a single column is copied into
     * shownCells unchanged.
     */
    public static final void copyToShown() 
    {
        if ((width == 1) & (height == 1)) 
        {
            shownCells[0][0] = cells[0][0];
            return;
        }
        
        else 
        if (height == 1) 
        {
            for (loopX = 0; loopX < width; loopX++) 
                shownCells[loopX][0] = cells[loopX][0];
            return;
        } 
        else 
        if (width == 1) 
        {
            for (loopY = 0; loopY < height; loopY++) 
                shownCells[0][loopY] = cells[0][loopY];
            return;
        }

        for (loopX = 0; loopX < width; loopX++) 
        {
            for (loopY = 0; loopY < height; loopY++) 
                shownCells[loopX][loopY] = cells[loopY][loopY];
        }
    }

    /**
     * Returns zero for any position outside 0..maxX by 0..maxY, so edge cells see missing
     * neighbours as empty.
     */
    public static final int cellAt(int x, int y)
    {
        if (x < 0) return 0;

        if (x > maxX) return 0;

        if (y < 0) return 0;

        if (y > maxY) return 0;
        
        return cells[x][y];
    }

    public static final void sprinkle() 
    {
        // Runs only on ticks divisible by 4; a density of -1 turns it off.
        if (0 != (tick & 3) || density == -1) return;

        rnd = random.nextInt();

        // The count scales with area: density 2 on a 128 by 128 grid gives 32768 >>> 12 = 8
        // positions, and small grids can give zero.
        temp = (density * width * height) >>> 12;

        while (temp-- > 0) 
        {
            // The unsigned shifts keep the value non-negative, so the remainders are valid
            // indices; x and y come from different bits of one random int.
            loopX = (rnd >>> 2) % width;
            loopY = (rnd >>> 12) % height;

            rnd = random.nextInt();

            // Only nonzero cells other than 0x7f receive the link bit, and a repeated pick changes
            // nothing further.
            if (shownCells[loopX][loopY] != 0x7f && shownCells[loopX][loopY] != 0) 
                shownCells[loopX][loopY] |= (1 << 3); // Link
        }
    }

    /**
     * Colour index: bits 5-8 are set when the lower half is nonzero and bit 6 when the upper half
     * is. XOR then folds cell bits 2-3 into index bits 2-5 and bits 16-19 into bits 0-3. Every
     * term stays below bit 9, so the index fits the 512-entry palette.
     */
    private static void drawFull()
    {
        temp = cells[loopX][loopY];
        colorIndex = 0;

        if ((temp & 0xffff) != 0)
            colorIndex |= 0x1E0;

        if ((temp & 0xffff0000) != 0)
            colorIndex |= 0x40;

        colorIndex ^= (((temp & 12) << 2) | (temp & 12));
        colorIndex ^= (temp & 0xf0000) >>> 16;


        setDrawColor();

        g.fillRect(loopX * cellSize, loopY * cellSize, drawSize, drawSize);
    }
    
    private static void drawChanged()
    {
        temp = cells[loopX][loopY];
        oldValue = shownCells[loopX][loopY];

        // Skips the cell when it matches shownCells in every bit outside the two counters (bits
        // 4-9 and 20-25), so a change in a counter alone never triggers a redraw.
        if(((temp ^ oldValue) & (0xfc0ffc0f)) == 0)
            return;

        colorIndex = 0;

        if ((temp & 0xffff) != 0)
            colorIndex |= 0x1E0;

        if ((temp & 0xffff0000) != 0)
            colorIndex |= 0x40;

        colorIndex ^= (((temp & 12) << 2) | (temp & 12));
        // Unlike drawFull, this places bits 16-19 in index bits 3-6.
        colorIndex ^= (temp & 0xf0000) >>> 13;

        if ((temp & 8) != 0) colorIndex = 151;

        // Checked last, so a set bit 19 shows index 7 even when the link bit is also set.
        if ((temp & 0x80000) != 0) colorIndex = 7;
       
        setDrawColor();

        g.fillRect(loopX * cellSize, loopY * cellSize, drawSize, drawSize);
    }

    /**
     * Ignores the upper half: the colour comes from the lower half alone, and a link bit overrides
     * it to index 151.
     */
    private static void drawFullSimple()
    {
        temp = cells[loopX][loopY];
        colorIndex = 0;

        if ((temp & 0xffff) != 0)
            colorIndex |= 0x1E0;

        colorIndex ^= ((temp & 12) << 2) | (temp & 12);

        if ((temp & 8) != 0) colorIndex = 151;

        setDrawColor();

        g.fillRect(loopX * cellSize, loopY * cellSize, drawSize, drawSize);
    }

   private static void drawChangedSimple()
   {
       temp = cells[loopX][loopY];
       oldValue = shownCells[loopX][loopY];

       // In this mode only bits 0-3 and 10-15 count as a change.
       if(((temp ^ oldValue) & (0xfc0f)) == 0)
           return;

       colorIndex = 0;

       if ((temp & 0xffff) != 0)
           colorIndex |= 0x1E0;

       colorIndex ^= ((temp & 12) << 2) | (temp & 12);

       if ((temp & 8) != 0) colorIndex = 151;

       setDrawColor();

       g.fillRect(loopX * cellSize, loopY * cellSize, drawSize, drawSize);
   }

    /**
     * Calls setColor only when the index differs from the last one used, which saves calls across
     * runs of same-coloured cells.
     */
    private static void setDrawColor()
    {
        if (colorIndex != lastColor)
        {
            g.setColor(palette[colorIndex]);
            lastColor = colorIndex;
        }
    }

    /**
     * Stores the target Graphics for the draw helpers, and resets lastColor so the first cell
     * always sets its colour.
     */
    public static final void render(Graphics g1) 
    {
        g=g1;
        lastColor = -1;

        // A full repaint happens when dirty is set or frameSkip exceeds 16. Otherwise only the
        // cells that differ from shownCells are drawn over the previous image.
        if ((dirty == true) || ((Crystal2D.frameSkip) > 16))
        {
            g.setColor(Color.black);
            // The fill extends far beyond any grid size so that the whole surface is blanked.
            g.fillRect(0, 0, 9999, 9999);
            switch (renderMode) {
                case 0:
                    loopX = width;
                    while (loopX-- > 0) {
                        loopY = height;
                        while (loopY-- > 0) {
                            drawFull();

                        }
                    }
                    break;
                case 1:
                    loopX = width;
                    while (loopX-- > 0) {
                        loopY = height;
                        while (loopY-- > 0) {
                            drawFullSimple();
                        }
                    }
                    break;
            }
            dirty = false;
        }
        else
        {
            switch (renderMode) {
                case 0:
                    loopX = width;
                    while (loopX-- > 0) {
                        loopY = height;
                        while (loopY-- > 0) {
                            drawChanged();
                        }
                    }
                    break;
                case 1:
                    loopX = width;
                    while (loopX-- > 0) {
                        loopY = height;
                        while (loopY-- > 0) {
                            drawChangedSimple();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Rejection sampling: takes 3 random bits (0..7) and retries on 5, 6 or 7, giving an even
     * choice among 0..4 with about 5 of every 8 draws accepted.
     */
    public static int randomSmall()
    {
        do{
            temp=random.nextInt() & 7;
        }while((temp & 15) >= 5);
        
        return temp;
    }
}
