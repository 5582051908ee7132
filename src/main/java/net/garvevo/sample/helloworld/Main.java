package net.garvevo.sample.helloworld;

public class Main {
	
    /**
     * Ignores its arguments and always returns zero.
     */
    public static int main(String[] args) {
    	return 0;
    }
}
