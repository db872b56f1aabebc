public final class Util {
    /**
     * Binary search over a sorted array. The third argument is ignored; the search
     * always starts at index 0. A negative end means the last index of the array.
     */
    public static int binarySearch(int[] values, int key, int unused, int end) {
        if (end < 0) {
            end = values.length - 1;
        }
        
        int start = 0;
        
        while (start <= end) {
            // Addition binds tighter than the shift, so this is (start + end) / 2.
            int middle = start + end >> 1;
            int value = values[middle];
            
            if (key < value) {
                end = middle - 1;
                continue;
            }
            if (key <= value) {
                return middle;
            }
            start = middle + 1;
        }
        
        // An absent key always gives -1 and never an insertion point.
        return -1;
    }
    
    public static void sleep(long ms) {
        try {
            // An interrupt ends the sleep early, and the interrupt is discarded.
            Thread.sleep(ms);
        } catch (InterruptedException e) {}
    }
}
