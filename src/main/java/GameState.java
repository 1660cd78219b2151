/*
 * Runs a letter-guessing word game. The constructor loads words from the resource basic.txt and
 * then starts a round by picking a random secret word and masking it with underscores. The player
 * moves a cursor over a 3-row grid: rows 0 and 1 hold the letters in two halves, and row 2 is a
 * hint row. Callers call setCommand and then applyCommand, which acts on the stored command and
 * resets it to 0. guessLetter is the one place where guesses are scored, sounds are queued, and
 * the game is ended or marked solved.
 */
import java.io.InputStream;
import java.util.Random;

public final class GameState
  {
  private int cursorX;
  private int cursorY;
  private boolean finished = false;
  private boolean fresh = true;
  private int command;
  private int score = 0;
  private int correctCount = 0;
  private int timeLeft = 50;
  /**
   * Set to 2 by restart and to 12 once the word is solved, and exposed through getId and setId.
   */
  private int stage = 1;
  private String alphabet;
  private boolean [] guessed;
  private String secretWord;
  private String masked;
  private int wrongCount;
  private String[] words;
  private Random random;
  private int wordCount;
  private int maxWords = 2500;

  private String successSound = "success.wav";
  private String errorSound = "error.wav";
  /**
   * Holds the file name of the last sound queued by guessLetter; nothing in this class clears it.
   */
  String pendingSound = "";
  

  public GameState()
    {
    alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    // Has one flag per alphabet letter; its length halved (13) is also the width of each letter
    // row.
    guessed = new boolean [alphabet.length()];
    words = new String[maxWords];
    random = new Random();
    // Must run before newRound, which takes a remainder modulo wordCount and so needs a positive
    // count.
    loadWords();

    newRound();
    }

  public final void newRound()
    {
    cursorX = 0;
    cursorY = 0;
    this.correctCount = 0;
    this.timeLeft = 50;
    this.wrongCount = 0;
    command = 0;
    for (int i = 0; i < guessed.length ; i++)
      guessed[i] = false;
    int n;
    // nextInt can be negative, and then so is the remainder, e.g. -7 % 5 = -2, which is negated to
    // 2 to stay within 0..wordCount-1.
    if ((n = random.nextInt()%wordCount) < 0)
      n = -n;
    secretWord = words[n];
    masked = "";
    for (int i = 0 ; i < this.secretWord.length() ; i++)
      masked += "_";
    }


  /**
   * The word, the guesses and the wrong count stay as they are until newRound is called.
   */
  public final void restart()
    {
    finished = false;
    command = 0;
    score = 0;
    timeLeft = 50;
    stage=2;

    }
  
  public final void applyCommand()
    {
    fresh = false;
    // Reads the letter under the cursor before any move; (x=3, y=1) gives 3 + 26/2 = 16, the
    // letter Q.
    int n = cursorX + cursorY*guessed.length/2;
    switch(command)
      {
      case 1:
        cursorX++;
        break;
      case 2:
        cursorX--;
        break;
      case 3:
        cursorY--;
        break;
      case 4:
        cursorY++;
        break;
      case 10:
        // Row 2 spends 20 points to reveal the first still-masked letter by guessing it.
        if (cursorY == 2)  //special row
          {
          if (score >= 20) // a hint costs 20 points
            {
            score -= 20;
            int first = masked.indexOf("_");
            String g = secretWord.substring(first,first+1);
            int index = alphabet.indexOf(g);
            guessLetter(index);
            }
          }
        else
          guessLetter(n);
      }

    // Moving left off row 0 goes to row -1, which later wraps to row 2. Moving left off row 1 goes
    // to the last column (12) of row 0. On row 2, x is only clamped to 0 below.
    if (cursorX < 0)
      {
      if (cursorY == 0)
        {
        cursorY--;
        cursorX++;
        }
      else if (cursorY == 1)
        {
        cursorY--;
        cursorX = guessed.length/2 - 1;
        }
      }
    
    // Moving right past column 12 goes to column 0 of the next row, and row 3 wraps to row 0.
    if (cursorX >= guessed.length/2)
      {
      cursorX = 0;
      cursorY++;
      }

    
    if (cursorY < 0)
      cursorY = 2;
    if (cursorY > 2)
      cursorY = 0;
    
    
    if (cursorX < 0)
      cursorX = 0;
    
    command = 0;
    }

  public final void setCommand(int c)
    {
    command = c;
    }

  public final boolean isFinished()
    {
    return finished;
    }

  public final int getScore()
    {
    return score;
    }

  public final void setScore(int s)
    {
    score = s;
    }

  public final int getTimeLeft()
    {
    return timeLeft;
    }

  public final int getCursorX()
    {
    return cursorX;
    }

  public final int getCursorY()
    {
    return cursorY;
    }

  public final void setCursorX(int x)
    {
    // Out-of-range values are ignored rather than clamped.
    if (x >= 0 && x <guessed.length/2)
      cursorX = x;
    }

  public final void setCursorY(int y)
    {
    if (y >= 0 && y <= 2)
      cursorY = y;
    }

  public final int getCorrectCount()
    {
    return correctCount;
    }

  public final void setId(int s)
    {
    stage = s;
    }

  public final int getId()
    {
    return stage;
    }  
  
  public final void setTimeLeft(int t)
    {
    timeLeft = t;
    }
  
  public final void endGame()
    {
    finished = true;
    }


  public final int getAlphabetSize()
    {
    return guessed.length;
    }

  public final String getLetter(int n)
    {
    return ""+alphabet.charAt(n);
    }
  
  public final String getMasked()
    {
    return masked;
    }

  public final int getGridSize()
    {
    return guessed.length;
    }

  public final boolean isGuessed(int n)
    {
    return guessed[n];
    }

  private void guessLetter(int n)
    {
    boolean correct = false;
    boolean all = true;
    String v = "";
    // A letter already guessed changes nothing, not even the wrong count.
    if (!guessed[n])
      {
      guessed[n] = true;
      for (int i=0; i<secretWord.length(); i++)
        {
        if (secretWord.charAt(i) == alphabet.charAt(n))
          {
          correct = true;
          v += secretWord.charAt(i);

          // Counts each occurrence of the letter, so guessing A in "BANANA" adds 3.
          correctCount++;
          }
        else 
          v += masked.charAt(i);
        }
      
      if (!correct)
        {
        wrongCount ++;
        // The sixth wrong letter ends the game.
        if (wrongCount>5)
          finished=true;
        pendingSound = errorSound;
        }
      else
        masked = v;
      
      // The word is solved only once every position in the masked text matches the secret word.
      for (int i=0; i<secretWord.length(); i++)
        {
        if (masked.charAt(i) != secretWord.charAt(i))
          all=false;
        }
      
      if (all)
        {
        pendingSound = successSound;
        stage=12;
        }
      }  
    }

  public final void guess(String g)
    {
    int n;
    if ((n = alphabet.indexOf(g)) > -1)
      {
      guessLetter(n);
      // Moves the cursor onto the guessed letter; "Q" gives n=16, row 1, column 16-13=3.
      cursorY = n < guessed.length/2 ? 0 : 1;
      cursorX = n - cursorY * guessed.length/2;
      }
    }
  
  public final int getWrongCount()
    {
    return wrongCount;
    }
  
  public final String getWord()
    {
    return secretWord;
    }
  
  /**
   * Each byte becomes one char, so only single-byte text reads correctly. Lines end at LF (10), at
   * most maxWords are kept, and each line loses its last character, the CR of a CRLF ending; the
   * text after the last LF loses only a CR.
   */
  private void loadWords()
    {
    InputStream in;
    in = getClass().getResourceAsStream("basic.txt");

    try
      {
      StringBuffer word = new StringBuffer();
      int c;
      wordCount = 0;
      while((c = in.read()) != -1 && wordCount < maxWords)
        {
        if (c==10)
          {
          words[wordCount] = word.toString();
          words[wordCount] = words[wordCount].substring(0, words[wordCount].length()-1);
          word.delete(0, word.length());
          wordCount++;         
          }
        else
          word.append((char)c);
        }
      // Text after the last LF, less a trailing CR, becomes the final word if not empty.
      words[wordCount] = word.toString();
      if (words[wordCount].endsWith("\r"))
        words[wordCount] = words[wordCount].substring(0, words[wordCount].length()-1);
      if (words[wordCount].length() > 0)
        wordCount++;
      in.close();
      }
     catch (Exception e)
      {
      // If basic.txt is missing, getResourceAsStream returns null and the first read throws, which
      // lands here with wordCount still at 0.
      System.out.println("Unable to create stream");
      }    
    }
  
  }
