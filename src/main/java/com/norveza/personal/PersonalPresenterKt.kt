package com.norveza.personal
